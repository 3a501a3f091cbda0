/*
 * A launch check that prints instead of asserting. It builds the activity named by the manifest's
 * launcher intent, runs it through setup, and prints the visible images and texts twice: once at
 * start and once after 2.6 s of looper time.
 */
package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.IotAccountServer;

/**
 * Starts the app as Android would at launch, with the stand-in account server, and prints what the
 * screen shows: mvn -q test -Dtest=AppStart (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        IotAccountServer server = TestUtil.startAccountServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher comes from the manifest, so the test follows whatever activity the package
        // declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and the rest of the lifecycle up to visible.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched " + launcher.getSimpleName() + "; at start it shows:");
        print(screen.getWindow().getDecorView());
        // Advances the main looper's clock by 2600 ms, running every delayed task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // Gives real time to work on other threads; the callbacks they post run only when the
        // looper is idled again.
        Thread.sleep(500);
        System.out.println("After 2.5 s it shows:");
        print(screen.getWindow().getDecorView());
        // The latest activity started, or null when none was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Next screen: " + (next == null ? "none, it waits for the user" : next.getComponent().getClassName()));
        server.stop();
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An ImageView with a drawable prints its id's entry name, and a TextView, Buttons
        // included, prints its text; only a ViewGroup is walked into.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  ImageView " + view.getResources().getResourceEntryName(view.getId()) + ": an image");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
