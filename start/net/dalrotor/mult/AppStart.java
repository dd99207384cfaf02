package net.dalrotor.mult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import net.dalrotor.mult.api.RestAPIBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import webservice.WebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric is the host. It runs the web service's stand-in on this
 * machine, points the app's base-URL setting at it, creates MainActivity as the launcher intent
 * would, lets the main looper run until the screen has settled, and prints what the screen shows.
 * Run it with the command in README.md; it is no test, and `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebServiceStub server = WebServiceStub.start(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    .putString(RestAPIBuilder.BASE_URL_PREF, server.baseUrl()).apply();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
            Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }

            System.out.println("== Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            Field field = MainActivity.class.getDeclaredField("result");
            field.setAccessible(true);
            Drawer drawer = (Drawer) field.get(activity);
            System.out.println("== Drawer (" + (drawer.isDrawerOpen() ? "open" : "closed") + "):");
            for (IDrawerItem item : drawer.getDrawerItems()) {
                if (item instanceof PrimaryDrawerItem) {
                    System.out.println("   " + ((PrimaryDrawerItem) item).getName().getText(activity));
                } else {
                    System.out.println("   ----");
                }
            }
            System.out.println("== Fragment: " + ((MainActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.frgmCont).getClass().getSimpleName());
            printTexts(activity.findViewById(R.id.frgmCont));
            System.out.println("== Banner: " + (activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE
                    ? "visible" : "hidden"));
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
