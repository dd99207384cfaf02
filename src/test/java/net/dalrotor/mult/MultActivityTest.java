package net.dalrotor.mult;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MultActivityTest extends AppHarness {

    /** MultActivity as a row of the category list starts it. */
    private static MultActivity series(String titleNormalized, String seriesTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultActivity.class)
                .putExtra("titleNormalized", titleNormalized).putExtra("seriesTitle", seriesTitle);
        return Robolectric.buildActivity(MultActivity.class, intent).setup().get();
    }

    private static MultActivity loadedSeries() throws Exception {
        MultActivity activity = series("veselye-zveryata", "Весёлые зверята");
        waitFor(() -> activity.findViewById(R.id.coordinatLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsSeries() throws Exception {
        MultActivity activity = loadedSeries();
        assertEquals("Весёлые зверята", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Зверята знакомятся на лесной поляне.",
                ((TextView) activity.findViewById(R.id.txtDescription)).getText().toString());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertEquals(3, count(grid));
        assertEquals("Весёлые зверята: Зимний праздник", title(grid, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyDescriptionShowsPlaceholder() throws Exception {
        MultActivity activity = series("staryy-mayak", "Старый маяк");
        TextView description = (TextView) activity.findViewById(R.id.txtDescription);
        waitFor(() -> "Не задано.".equals(description.getText().toString()));
    }

    @Test
    public void emptyOrFailedAnswerShowsToast() throws Exception {
        MultActivity empty = series("net-takogo", "Нет такого");
        waitFor(() -> "Не удалось загрузить данные.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.coordinatLayout).getVisibility());

        ShadowToast.reset();
        WebServiceStub closed = WebServiceStub.start(0);
        closed.stop();
        setBaseUrl(closed.baseUrl());
        MultActivity activity = series("veselye-zveryata", "Весёлые зверята");
        waitFor(() -> "Не удалось загрузить данные.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.coordinatLayout).getVisibility());
    }

    @Test
    public void fabStoresFirstItemAsFavourite() throws Exception {
        MultActivity activity = loadedSeries();
        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        assertEquals(View.GONE, fab.getVisibility());
        try (Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://net.dalrotor.mult.providers.MULT/mults"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("2", cursor.getString(cursor.getColumnIndex("id")));
            assertEquals("veselye-zveryata", cursor.getString(cursor.getColumnIndex("titleNormalized")));
            assertEquals("1", cursor.getString(cursor.getColumnIndex("isFavorite")));
        }
    }

    @Test
    public void itemsOpenPlayerEvenOnesThroughInterstitial() throws Exception {
        MultActivity activity = loadedSeries();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        title(grid, 1);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("vid00000004", nextStarted().getStringExtra("videoId"));

        Field field = MultActivity.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(activity);
        assertTrue(interstitial.isLoaded());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(interstitial.isLoaded());
        Intent player = nextStarted();
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vid00000002", player.getStringExtra("videoId"));
        idle();
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void playerLoadsVideoPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class)
                .putExtra("videoId", "vid00000004");
        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/vid00000004"));
    }
}
