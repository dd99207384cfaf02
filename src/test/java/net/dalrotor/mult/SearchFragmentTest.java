package net.dalrotor.mult;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SearchFragmentTest extends AppHarness {

    private static void search(MainActivity activity, String query) {
        EditText field = (EditText) activity.findViewById(R.id.etSearch);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchPagesAndOpensSeries() throws Exception {
        MainActivity activity = startMain();
        select(activity, 2L);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);

        search(activity, "ко");
        waitFor(() -> count(list) >= 10);
        list.scrollToPosition(count(list) - 1);
        waitFor(() -> count(list) == 13);

        search(activity, "Котёнок");
        waitFor(() -> count(list) == 4);
        assertEquals("Котёнок и луна", title(list, 0));
        assertEquals("Котёнок Тишка: Первый снег", title(list, 2));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertOpensSeries("24", "Котёнок Тишка: Первый снег", "kotyonok-tishka", "Котёнок Тишка");
    }
}
