package net.dalrotor.mult.interfaces;

import android.view.View;

import java.util.HashMap;

/**
 * Описание: Интерфейсы слушателей
 **/
public class Interface {

    /**
     * Интерфейс для нажатия на элемент
     */
    public interface ItemClickListener {
        void onClick(View view, int pos);
    }

    /**
     * Интерфейс для нажатия в попапе
     */
    public interface ItemPopupListener {
        void onPopupClick(View view, int pos);
    }


    /**
     * Интерфейс для нажатия на фильтр
     */
    public interface FilterListener {
        void onFilterClick();
    }

    /**
     * Интерфейс для возврата значения цвета
     */
    public interface ColorClickListener {
        /**
         * These callbacks take HashMap rather than Map, so every implementation must declare
         * HashMap exactly. Widening the type means changing each implementation too.
         */
        void onColorsChange(HashMap<String, String> map);
    }

    /**
     * Интерфейс для возврата значения размера
     */
    public interface SizeChangeListener {
        void onSizeChangeListener(HashMap<String, String> map);
    }

    /**
     * Интерфейс для нажатия на кнопку размерной сетки
     */
    public interface SizeTableListener {
        void onBtnClick(View view);
    }

    /**
     * Интерфейс для возврата значения гаммы
     */
    public interface RangeChangeListener {
        void onRangeChangeListener(HashMap<String, String> map);
    }

    /**
     * Интерфейс для изменения списка
     */
    public interface ListSelectListener {
        void onSelectChangeListener(HashMap<String, String> map);
    }

    /**
     * Интерфейс для открытия страницы с товаром на сайте
     */
    public interface OpenSaleOnSiteListener {
        void onBtnSiteClick(View view, int position);
    }

    /**
     * Интерфейс для открытия фото товара
     */
    public interface ImageClickListener {
        /**
         * Shares the name onClick with ItemClickListener and SortedClickListener, but the
         * parameter lists differ, so one class can implement all three as overloads. Making any
         * two parameter lists identical would break such a class.
         */
        void onClick(String str);
    }

    /**
     * Интерфейс для сортировки списка
     */
    public interface SortedClickListener {
        void onClick(HashMap<String, String> map);
    }
}
