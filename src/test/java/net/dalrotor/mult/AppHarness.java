package net.dalrotor.mult;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;

import net.dalrotor.mult.api.RestAPIBuilder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the web service's stand-in for a test class and points the app's setting at it; starts the
 * app as its launcher does and drives it the way the app joins its parts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    static WebServiceStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = WebServiceStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        setBaseUrl(server.baseUrl());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    static void setBaseUrl(String url) {
        prefs().edit().putString(RestAPIBuilder.BASE_URL_PREF, url).commit();
    }

    static MainActivity startMain() {
        return launch().get();
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** The drawer as MainActivity built it; selecting an item fires its click listener. */
    static Drawer drawer(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("result");
        field.setAccessible(true);
        return (Drawer) field.get(activity);
    }

    static void select(MainActivity activity, long identifier) throws Exception {
        drawer(activity).setSelection(identifier, true);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, while the stand-in answers on its own threads, until cond holds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The title shown at position, or null while the list has not laid it out. */
    static String shownTitle(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Scrolls to position and returns the title shown there. */
    static String title(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> shownTitle(list, position) != null);
        return shownTitle(list, position);
    }

    /** The next started activity is MultActivity with a row's four extras. */
    static void assertOpensSeries(String id, String title, String titleNormalized, String seriesTitle) {
        Intent intent = nextStarted();
        assertEquals(MultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(titleNormalized, intent.getStringExtra("titleNormalized"));
        assertEquals(seriesTitle, intent.getStringExtra("seriesTitle"));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
