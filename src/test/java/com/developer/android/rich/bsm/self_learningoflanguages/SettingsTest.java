/*
 * Covers the settings screen, the speech-speed and social-link screens it opens, and the ad count
 * kept across presses of Back. setUp registers a user at position 2, empties the Firebase database
 * and writes the "Applications Links" node whose values the link buttons are expected to open.
 * confirmed presses a button, accepts its base_yes dialog and returns the started intent,
 * unwrapped from a chooser when there is one. Tests that need the links missing or the device
 * offline remove the node or clear the active network before pressing.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Settings, speech speed, social links, ads on Back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Screens.registered(2);
        // The whole database is emptied first, so nothing another test wrote carries over.
        FirebaseDatabase.getInstance().getReference().removeValue();
        Map<String, Object> links = new HashMap<>();
        links.put("Developer Mail", "developer@apps.example");
        links.put("Developer Privacy", "https://apps.example/privacy");
        links.put("Social Facebook", "https://apps.example/facebook");
        links.put("Social Twitter", "https://apps.example/twitter");
        links.put("Social Instagram", "https://apps.example/instagram");
        links.put("Social Youtube", "https://apps.example/youtube");
        FirebaseDatabase.getInstance().getReference().child("Applications Links").updateChildren(links);
    }

    /** Presses the button, says yes in its dialog, and answers the activity that it starts. */
    private static Intent confirmed(ESettingsActivity settings, String button) {
        Screens.press(settings, button);
        // The yes answer is the base_yes view of the latest dialog, found by id rather than as an
        // AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_yes).performClick();
        Screens.idle();
        Intent started = shadowOf(settings).getNextStartedActivity();
        // A chooser's EXTRA_INTENT holds the intent whose data and extras the tests check; any
        // other started intent is returned unchanged.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void settingsToggleTheSplashAndOpenTheScreensLinksAndMailForms() throws Exception {
        ESettingsActivity settings = Screens.open(ESettingsActivity.class, null);
        // The splash button shows the current state: pressing "Splash: on" stores false, and the
        // next press, now "Splash: off", stores true.
        Screens.press(settings, "Splash: on");
        assertFalse(Screens.prefs().getBoolean("splash", true));
        Screens.press(settings, "Splash: off");
        assertTrue(Screens.prefs().getBoolean("splash", false));

        Screens.press(settings, "Reminders");
        // Screens.next opens the screen this one started, with its intent, so a wrong target fails
        // here.
        assertTrue(Screens.next(settings) instanceof FNotificationsActivity);
        Screens.press(settings, "Speech speed");
        assertTrue(Screens.next(settings) instanceof GSoundActivity);
        Screens.press(settings, "Social pages");
        assertTrue(Screens.next(settings) instanceof HSocialActivity);

        assertEquals(settings.getString(R.string.base_link), confirmed(settings, "More apps").getDataString());
        // Only the end of the link is fixed: it must carry the app's own package as its id
        // parameter.
        assertTrue(confirmed(settings, "Rate the app").getDataString().endsWith("?id=" + settings.getPackageName()));
        assertEquals("https://apps.example/privacy", confirmed(settings, "Privacy policy").getDataString());
        Intent order = confirmed(settings, "Order an app");
        // The "Developer Mail" value from setUp becomes a mailto: URI.
        assertEquals("mailto:developer@apps.example", order.getDataString());
        assertEquals(settings.getString(R.string.settings_want_app_sub), order.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent suggestion = confirmed(settings, "Suggestions");
        assertEquals(settings.getString(R.string.settings_sug_mess), suggestion.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTheLinksOrTheNetworkTheSettingsSaySo() {
        // Undoes the links that setUp wrote, so the privacy link has no value to open.
        FirebaseDatabase.getInstance().getReference().removeValue();
        ESettingsActivity settings = Screens.open(ESettingsActivity.class, null);
        Screens.press(settings, "Privacy policy");
        ShadowDialog.getLatestDialog().findViewById(R.id.base_yes).performClick();
        Screens.idle();
        // With the link missing, accepting only raises a base_data toast and starts nothing.
        assertEquals(settings.getString(R.string.base_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the device offline; "More apps" is then expected to toast
        // base_net at once, with no dialog to answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.press(settings, "More apps");
        assertEquals(settings.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSpeechSpeedButtonIsHiddenWhereTheLanguageHasNoSpeech() {
        // Position 25 replaces the position 2 that setUp stored, and for it the speed button is
        // expected to be gone.
        Screens.registered(25);
        ESettingsActivity settings = Screens.open(ESettingsActivity.class, null);
        assertEquals(View.GONE, settings.findViewById(R.id.settings_btn_speed).getVisibility());
    }

    @Test
    public void theSpeechSpeedIsStoredAndTheExampleSpokenInTheLanguage() {
        GSoundActivity sound = Screens.open(GSoundActivity.class, null);
        ShadowTextToSpeech speech = Screens.speechReady();
        // Position 2 picks the third entry of the examples array, and the check below expects it
        // spoken in French.
        String example = sound.getResources().getStringArray(R.array.examples)[2];
        assertEquals(example, ((TextView) sound.findViewById(R.id.speed_test)).getText().toString());
        assertEquals(sound.getString(R.string.sound_state) + "Normal", ((TextView) sound.findViewById(R.id.sound_descriptions)).getText().toString());

        Screens.press(sound, "Slow");
        // Changing the speed is expected to shut the current engine down and start another, so
        // speechReady is called again on the newest instance.
        assertTrue(speech.isShutdown());
        // Slow is stored as 0.4f, and the delta of 0 demands that exact float.
        assertEquals(0.4f, Screens.prefs().getFloat("sound_speed", 0), 0);
        assertEquals(sound.getString(R.string.sound_state) + "Slow", ((TextView) sound.findViewById(R.id.sound_descriptions)).getText().toString());
        speech = Screens.speechReady();
        Screens.press(sound, "Listen");
        assertEquals(example, speech.getLastSpokenText());
        assertEquals("fr", speech.getCurrentLanguage().getLanguage());

        Screens.press(sound, "Speech settings");
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(sound).getNextStartedActivity().getAction());
        Screens.close(sound);
        assertTrue(speech.isShutdown());
    }

    @Test
    public void aSocialLinkOpensAfterItsConfirmation() {
        // Only Facebook's link is removed; Twitter and the other social links keep their values.
        FirebaseDatabase.getInstance().getReference().child("Applications Links").child("Social Facebook").removeValue();
        HSocialActivity social = Screens.open(HSocialActivity.class, null);
        Screens.press(social, "Twitter");
        ShadowDialog.getLatestDialog().findViewById(R.id.base_yes).performClick();
        Intent opened = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://apps.example/twitter", opened.getDataString());
    }

    @Test
    public void everyFifthBackShowsTheLoadedInterstitialAndMovesTheCountOn() {
        // The count is stored before the screen opens, so the first Back reads 5.
        Screens.prefs().edit().putInt("Show Ad num", 5).commit();
        ESettingsActivity settings = Screens.open(ESettingsActivity.class, null);
        Screens.press(settings, "Back");
        assertEquals("the count moves on only when the ad was shown", 6, Screens.prefs().getInt("Show Ad num", 0));

        // A fresh screen is opened for each Back, and the count runs from 6 to 7 here.
        Screens.press(Screens.open(ESettingsActivity.class, null), "Back");
        assertEquals(7, Screens.prefs().getInt("Show Ad num", 0));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Screens.prefs().edit().putInt("Show Ad num", 10).commit();
        // Offline, AdLoadCallback.deliver answers a load with onAdFailedToLoad, so no ad is ready
        // when Back is pressed at 10.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.press(Screens.open(ESettingsActivity.class, null), "Back");
        assertEquals("no ad loaded offline, so the turn is kept", 10, Screens.prefs().getInt("Show Ad num", 0));
    }
}
