/*
 * Binds the favourites grid: each cell shows a title and a YouTube thumbnail loaded through
 * MultAdapter's shared helper. One handler in the holder serves both the cell and its popup button
 * and tells them apart by view id. Cell taps go to the click listener and button taps go to the
 * popup listener. The list is the caller's own object, so the caller must call a notify method
 * after changing it.
 */
package net.dalrotor.mult.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.dalrotor.mult.R;
import net.dalrotor.mult.entity.Mult;
import net.dalrotor.mult.interfaces.Interface;

/**
 * Grid cells of the favourites: thumbnail, title and a button that opens the item's popup. A tap
 * on the cell reports the view and the position to the click listener.
 */
public class FavAdapter extends RecyclerView.Adapter<FavAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list, stored by reference rather than copied.
     */
    private final List<Mult> mults;
    private Interface.ItemClickListener clickListener;
    private Interface.ItemPopupListener popupListener;
    private Interface.OpenSaleOnSiteListener openSaleOnSiteListener;

    public FavAdapter(Context context, List<Mult> mults) {
        this.context = context;
        this.mults = mults;
    }

    public void setClickListener(Interface.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPopupListener(Interface.ItemPopupListener popupListener) {
        this.popupListener = popupListener;
    }

    public void setOpenSaleOnSiteListener(Interface.OpenSaleOnSiteListener openSaleOnSiteListener) {
        this.openSaleOnSiteListener = openSaleOnSiteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fav, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mult mult = mults.get(position);
        holder.txtTitle.setText(mult.getTitle());
        // Uses the same thumbnail URL and placeholders as the list rows.
        MultAdapter.loadThumbnail(context, mult, holder.image);
    }

    @Override
    public int getItemCount() {
        return mults.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView txtTitle;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            itemView.setOnClickListener(this);
            // Both clicks go to onClick below; a click on the button does not also reach the cell.
            itemView.findViewById(R.id.btnPopup).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnPopup) {
                // getAdapterPosition gives the current position, or RecyclerView.NO_POSITION while
                // the item is being removed or is not yet laid out. If a listener is not set, the
                // tap does nothing.
                if (popupListener != null) popupListener.onPopupClick(view, getAdapterPosition());
            } else if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }
}
