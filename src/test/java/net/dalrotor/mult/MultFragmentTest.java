package net.dalrotor.mult;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MultFragmentTest extends AppHarness {

    /** Drawer item Короткие: category 0, whose 23 rows make three pages. */
    private static RecyclerView shortCartoons(MainActivity activity) throws Exception {
        select(activity, 3L);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> count(list) >= 10);
        return list;
    }

    @Test
    public void listsCategoryAndAppendsPagesOnScroll() throws Exception {
        RecyclerView list = shortCartoons(startMain());
        assertEquals("Котёнок и луна", title(list, 0));
        for (int total : new int[] {20, 23}) {
            list.scrollToPosition(count(list) - 1);
            waitFor(() -> count(list) >= total);
        }
        assertEquals(23, count(list));
        assertEquals("Бабушкин пирог", title(list, 4));
        assertEquals("Совёнок не спит", title(list, 22));
    }

    @Test
    public void sortByRatingReplacesListFromFirstPage() throws Exception {
        MainActivity activity = startMain();
        RecyclerView list = shortCartoons(activity);
        sortByRating(activity);
        list.scrollToPosition(0);
        waitFor(() -> "Медвежонок Тимоша".equals(shownTitle(list, 0)));
        assertEquals("Утёнок и радуга", title(list, 1));
    }

    /** A sort picked while a page of the old order loads: that page is dropped, and the new order pages on. */
    @Test
    public void sortDropsPageOfOldOrderAndPagesOnInNewOrder() throws Exception {
        MainActivity activity = startMain();
        RecyclerView list = shortCartoons(activity);
        View progress = activity.findViewById(R.id.progressBar);
        list.scrollToPosition(count(list) - 1);
        waitFor(() -> progress.getVisibility() == View.VISIBLE);
        sortByRating(activity);
        list.scrollToPosition(0);
        waitFor(() -> "Медвежонок Тимоша".equals(shownTitle(list, 0)));
        list.scrollToPosition(count(list) - 1);
        waitFor(() -> count(list) >= 20);
        assertEquals("Совёнок не спит", title(list, 10));
    }

    private static void sortByRating(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Сортировка", dialog.getTitleView().getText());
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void failedRequestShowsToast() throws Exception {
        setBaseUrl(server.baseUrl() + "missing/");
        select(startMain(), 3L);
        waitFor(() -> "Не удалось загрузить список.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The request fails only once the list has been left for the favourites. */
    @Test
    public void failureAfterLeavingListIsIgnored() throws Exception {
        MainActivity activity = startMain();
        View progress;
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            select(activity, 3L);
            progress = activity.findViewById(R.id.progressBar);
            select(activity, 1L);
        }
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void rowOpensSeries() throws Exception {
        RecyclerView list = shortCartoons(startMain());
        title(list, 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertOpensSeries("2", "Весёлые зверята: Лесная поляна", "veselye-zveryata", "Весёлые зверята");
    }
}
