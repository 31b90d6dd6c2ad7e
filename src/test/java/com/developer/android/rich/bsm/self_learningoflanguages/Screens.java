package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashMap;
import java.util.Map;

/** What the tests do as a user does: open screens as the app opens them, and press what they show. */
final class Screens {
    /**
     * Holds each screen's controller so that close can drive its lifecycle. Only close removes
     * entries, so screens left open stay here across tests.
     */
    private static final Map<Activity, ActivityController<?>> OPENED = new HashMap<>();

    private Screens() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Self_Database", Context.MODE_PRIVATE);
    }

    /** A registered user of the language at this position, on a device with an ANDROID_ID. */
    static void registered(int position) {
        // "device-1" is also the id that RegisterTest's blacklist entry names.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        prefs().edit().putBoolean("users", true).putString("the_username", "Language Learner:").putInt("position", position).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Takes an opened screen away for good, as the system does with one that the user has left. */
    static void close(Activity activity) {
        // Only screens opened through open can be closed. Any other activity gives null here and
        // fails.
        OPENED.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Opens the activity that this one has just started, with the intent that it was given. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Presses the view that shows this text, as a finger on the screen does. */
    static void press(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The device's speech engine reports that it is ready, as it does a moment after it is asked for. */
    static ShadowTextToSpeech speechReady() {
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine never reports by itself in the test, so it is answered by hand.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech;
    }

    /** Answers the latest AlertDialog with its positive button. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View find(View view, String text) {
        // Only an exact, shown text matches. The search is depth first, and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
