/*
 * Robolectric sets up its Android environment only through its JUnit runner, so main runs the
 * nested Run class as a test with JUnitCore. Run opens Splash, reads the intent Splash started,
 * opens that activity and prints the visible texts of both screens. The process exits with status
 * 0 only if the run succeeded; otherwise each failure's trace is printed first.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: launches Splash, lets it hand over to the
 * activity it starts, launches that one as Android would, and prints the texts its screen shows.
 * Not a test (the test run takes *Test classes only): run it with the README's start command.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws ClassNotFoundException {
            Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
            print("Splash", splash);
            // This advances the main looper by two seconds so that tasks Splash posted with a
            // delay up to that long run before the started intent is read. If nothing was started,
            // next is null and the following lines throw.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is looked up by name; asSubclass throws if the target is not an Activity.
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed along so the activity sees the extras Splash put on it.
            Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
            print(main.getClass().getSimpleName(), main);
        }

        private static void print(String name, Activity activity) {
            // The title is appended only when getTitle is not null.
            System.out.println("== " + name + (activity.getTitle() != null ? " (title: " + activity.getTitle() + ")" : ""));
            printTexts(activity.getWindow().getDecorView());
        }

        /**
         * A depth-first walk from the decor view that prints every shown TextView with text,
         * including subclasses such as buttons, in child order.
         */
        private static void printTexts(View view) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
