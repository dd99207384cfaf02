/*
 * Tests the favourites screen shown at app start. Rows are inserted through the content provider
 * before launch, then the grid and its count text are checked. Cell taps and popup menu items are
 * driven as a user would drive them. Popup items are found by searching the newest window's views
 * for its ListView and clicking the entry whose title matches.
 */
package net.dalrotor.mult;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import net.dalrotor.mult.db.MyContentProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavFragmentTest extends AppHarness {

    /**
     * Writes one favourite straight through the content resolver, so it is stored before
     * MainActivity starts and shows it.
     */
    private static void favourite(String id, String title, String titleNormalized, String seriesTitle) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        // The thumbnail id differs for each row because it ends with the row's id.
        cv.put("youtube", "vid0000000" + id);
        cv.put("title", title);
        cv.put("titleNormalized", titleNormalized);
        cv.put("seriesTitle", seriesTitle);
        cv.put("description", "");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProvider.MULT_CONTENT_URI, cv);
    }

    /** The favourites as the app shows them at its start, after two were added. */
    private static MainActivity startWithTwo() throws Exception {
        favourite("1", "Котёнок и луна", "kotyonok-i-luna", "Котёнок и луна");
        favourite("2", "Весёлые зверята: Лесная поляна", "veselye-zveryata", "Весёлые зверята");
        MainActivity activity = startMain();
        // The grid may fill after start, so the count is polled rather than read once.
        waitFor(() -> count(grid(activity)) == 2);
        return activity;
    }

    private static RecyclerView grid(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private static String countText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.cartCount)).getText().toString();
    }

    /** Opens the popup of the cell at position and picks the item with that title. */
    private static void popup(MainActivity activity, int position, String item) throws Exception {
        // Scrolls the cell into view first, because findViewHolderForAdapterPosition returns null
        // for a cell that is not laid out.
        title(grid(activity), position);
        grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnPopup).performClick();
        idle();
        // The popup opens its own window, and the last root name is taken as the newest one.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = findList(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // Every entry is checked; if none matches, nothing is clicked and the caller's
                // later asserts fail.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        idle();
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null if the tree has none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void listsStoredFavourites() throws Exception {
        MainActivity activity = startWithTwo();
        assertEquals("Всего любимых мультиков: 2", countText(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoRecord).getVisibility());
        // Position 1 holds the second favourite inserted.
        assertEquals("Весёлые зверята: Лесная поляна", title(grid(activity), 1));
    }

    @Test
    public void showsNoRecordTextWhenEmpty() throws Exception {
        MainActivity activity = startMain();
        // With no rows, the count text is polled until it reads 0, and then the empty-state text
        // must be visible.
        waitFor(() -> "Всего любимых мультиков: 0".equals(countText(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoRecord).getVisibility());
    }

    @Test
    public void cellOpensSeries() throws Exception {
        MainActivity activity = startWithTwo();
        title(grid(activity), 1);
        // The click goes to FavAdapter's click listener, which must start MultActivity with the
        // row's four extras.
        grid(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertOpensSeries("2", "Весёлые зверята: Лесная поляна", "veselye-zveryata", "Весёлые зверята");
    }

    @Test
    public void deleteRemovesRowAndReloads() throws Exception {
        MainActivity activity = startWithTwo();
        // Deleting position 0 removes the first row, so the second moves up to position 0 once the
        // grid reloads.
        popup(activity, 0, "Удалить");
        assertEquals("Мультик удален с любимых.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count(grid(activity)) == 1);
        assertEquals("Всего любимых мультиков: 1", countText(activity));
        assertEquals("Весёлые зверята: Лесная поляна", title(grid(activity), 0));
    }

    @Test
    public void shareSendsTitleAndStoreLink() throws Exception {
        MainActivity activity = startWithTwo();
        popup(activity, 1, "Поделиться");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Весёлые зверята: Лесная поляна"));
        // The shared text must carry both the title and the store link.
        assertTrue(text.contains(Constants.GOOGLE_PLAY_URL));
    }
}
