/*
 * Tests MainActivity end to end: the toolbar, the drawer items and first section, the banner and
 * loading dialog, and the drawer actions that rate the app and suggest a cartoon. It also tests
 * the share and rating prompts, which are timed by dates kept in the pref preferences. Drawer
 * actions are picked by identifier through select, which idles the main looper so their effects
 * happen before the asserts. Prompt tests seed the stored dates in the past and read the new dates
 * back with the same format.
 */
package net.dalrotor.mult;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHarness {

    /**
     * Matches the stored date strings; parse fails on any other layout, which fails the test.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Test
    public void startShowsToolbarDrawerAndFavourites() throws Exception {
        MainActivity activity = startMain();

        assertEquals("Старые добрые мультики", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Drawer drawer = drawer(activity);
        List<String> names = new ArrayList<>();
        // Only primary items are collected, and any other drawer items are skipped.
        for (IDrawerItem item : drawer.getDrawerItems()) {
            if (item instanceof PrimaryDrawerItem) names.add(((PrimaryDrawerItem) item).getName().getText(activity));
        }
        assertEquals(Arrays.asList("Любимые", "Поиск", "Короткие", "Длинные", "Сказки", "Мультсериалы",
                "Развивающие", "Песенки", "Оценить приложение", "Предложить мультфильм", "Мне повезет"), names);
        // The first launch opens the drawer. A second launch in the same test, with the
        // preferences the first one wrote, starts with the drawer closed.
        assertTrue(drawer.isDrawerOpen());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frgmCont) instanceof FavFragment);
        assertFalse(drawer(startMain()).isDrawerOpen());
    }

    @Test
    public void bannerShowsOnceLoaded() {
        assertEquals(View.VISIBLE, startMain().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void interstitialClosesLoadingDialog() throws Exception {
        MainActivity activity = startMain();
        // setSelection is called without idling, so the loading dialog is seen while it still
        // shows; idling afterwards lets the interstitial close it.
        drawer(activity).setSelection(11L, true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Загрузка", ((MaterialDialog) loading).getTitleView().getText());
        assertTrue(loading.isShowing());
        idle();
        assertFalse(loading.isShowing());

        // The rlAds view starts the same load and reopens the same dialog.
        activity.findViewById(R.id.rlAds).performClick();
        assertTrue(loading.isShowing());
        idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void rateAppSetsFlagAndOpensMarket() throws Exception {
        select(startMain(), 9L);
        // Rate app stores boolSetFeedBack as true and opens the market URI for the app's package.
        assertTrue(prefs().getBoolean("boolSetFeedBack", false));
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=net.dalrotor.mult"), market.getData());
    }

    @Test
    public void rateAppOpensStorePageWithoutMarketApp() throws Exception {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.dalrotor.mult"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
        // checkActivities(true) makes startActivity throw for intents that nothing resolves. Only
        // the http store page is resolvable, so the market intent fails and the app must fall back
        // to that page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(startMain(), 9L);
        assertEquals(page.getData(), nextStarted().getData());
    }

    @Test
    public void suggestCartoonOpensMail() throws Exception {
        select(startMain(), 10L);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Добрые мультики Предложение добавить мультик", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void suggestCartoonWithoutMailAppShowsToast() throws Exception {
        // With activity checks on and no mail app registered, the mailto intent cannot start and a
        // toast explains this.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(startMain(), 10L);
        assertEquals("Не найдено приложение для отправки почты.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartStoresDatesAndShowsNoPrompt() throws Exception {
        // now is taken before start, so the stored dates lie just after now plus whole days,
        // within the 5 second tolerance.
        long now = System.currentTimeMillis();
        startMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(prefs().getBoolean("boolSetFeedBack", true));
        // Example: the first start stores the share date 1 day ahead and the feedback date 4 days
        // ahead, which are 86,400,000 and 345,600,000 ms after now.
        assertDaysAhead(1, "strShareFriendDate", now);
        assertDaysAhead(4, "strSetFeedBackDate", now);
    }

    @Test
    public void laterStartPromptsShareAndRating() throws Exception {
        // Setting both dates one minute in the past makes both prompts due, and rated false keeps
        // the rating prompt on.
        pastDates(false);
        startMain();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        MaterialDialog share = (MaterialDialog) shown.get(0);
        MaterialDialog rating = (MaterialDialog) shown.get(1);
        assertEquals("Расскажите о нас", share.getTitleView().getText());
        assertEquals("Оцените приложение ", rating.getTitleView().getText());

        long now = System.currentTimeMillis();
        // Declining pushes the share prompt 7 days ahead and the rating prompt 2 days ahead,
        // without marking the app rated.
        share.getActionButton(DialogAction.NEGATIVE).performClick();
        rating.getActionButton(DialogAction.NEGATIVE).performClick();
        assertDaysAhead(7, "strShareFriendDate", now);
        assertDaysAhead(2, "strSetFeedBackDate", now);
        assertFalse(prefs().getBoolean("boolSetFeedBack", true));

        // Accepting the share prompt starts a chooser whose text ends with the store link.
        share.getActionButton(DialogAction.POSITIVE).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=net.dalrotor.mult"));
    }

    @Test
    public void ratingPromptStaysAwayOnceRated() throws Exception {
        // rated true leaves only the share prompt.
        pastDates(true);
        startMain();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        assertEquals("Расскажите о нас", ((MaterialDialog) shown.get(0)).getTitleView().getText());
    }

    @Test
    public void recreatedActivityKeepsSectionAndShowsNoPromptAgain() throws Exception {
        pastDates(true);
        ActivityController<MainActivity> controller = launch();
        select(controller.get(), 4L);
        // After recreation, the section picked with identifier 4, MultFragment, is still shown. A
        // count of one shown dialog means no prompt appears again.
        controller.recreate();
        idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.frgmCont) instanceof MultFragment);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static void pastDates(boolean rated) {
        String past = FORMAT.format(System.currentTimeMillis() - 60_000);
        prefs().edit().putString("strShareFriendDate", past).putString("strSetFeedBackDate", past)
                .putBoolean("boolSetFeedBack", rated).commit();
    }

    private static void assertDaysAhead(int days, String key, long from) throws Exception {
        long at = FORMAT.parse(prefs().getString(key, "")).getTime();
        // days * 86_400_000L converts days to milliseconds as a long. For example, 7 days is
        // 604,800,000 ms, and the stored time may differ from this by up to 5,000 ms.
        assertEquals(from + days * 86_400_000L, at, 5_000);
    }
}
