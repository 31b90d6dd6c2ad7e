/*
 * Checks the way into the app: the splash screen's handover to the main screen, with and without
 * its video, and the main screen's choice between registration and the sections. The section test
 * pairs each button's text with the extra key its screen reads. That key is "title" for
 * ITitlesActivity and "title2" for KNotesTitlesActivity, and the test checks that the value passed
 * is the button's name. The last test stores the chat block and expects a toast instead of the
 * chat.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The splash hands over to the main screen, which opens registration or the sections. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void splashPlaysItsVideoThenOpensTheMainScreen() throws Exception {
        ASplashActivity splash = Robolectric.buildActivity(ASplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.splash_video);
        // The video plays from the raw resource, whose URI ends in its resource id.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.splash));
        // Nothing is started while the video is still due to play.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Waits three seconds of real time. By then the splash must have opened the main screen
        // and be finishing.
        Thread.sleep(3000);
        assertEquals(CMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTheSplashOffTheMainScreenOpensAtOnce() {
        // A false "splash" preference skips the video, so the main screen starts during setup.
        Screens.prefs().edit().putBoolean("splash", false).commit();
        ASplashActivity splash = Robolectric.buildActivity(ASplashActivity.class).setup().get();
        assertEquals(CMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewUserIsSentToRegistration() throws Exception {
        // No registration is set up here, so the "users" flag is unset. CMainActivity therefore
        // sends the user to BRegisterActivity before showing its layout.
        CMainActivity main = Screens.open(CMainActivity.class, null);
        assertTrue(main.isFinishing());
        assertTrue(Screens.next(main) instanceof BRegisterActivity);
    }

    @Test
    public void aRegisteredUserOpensEachSectionTheChatAndTheSettings() throws Exception {
        Screens.registered(0);
        CMainActivity main = Screens.open(CMainActivity.class, null);
        String[][] sections = {{"Vocabulary", "title"}, {"Sentences", "title"}, {"Other", "title"},
                {"Notes", "title2"}, {"Grammars", "title2"}, {"Explanations", "title2"}};
        for (String[] section : sections) {
            Screens.press(main, section[0]);
            Activity opened = Screens.next(main);
            assertEquals(section[1].equals("title2") ? KNotesTitlesActivity.class : ITitlesActivity.class, opened.getClass());
            assertEquals(section[0], opened.getIntent().getStringExtra(section[1]));
        }
        Screens.press(main, "Chat");
        assertTrue(Screens.next(main) instanceof DChatActivity);
        Screens.press(main, "Settings");
        assertTrue(Screens.next(main) instanceof ESettingsActivity);
    }

    @Test
    public void aBlockedUserCannotOpenTheChat() {
        Screens.registered(0);
        // This is the key CMainActivity reads through DChatActivity.DATABASE_CHAT_BLOCKED.
        Screens.prefs().edit().putBoolean("Chat BLOCKED", true).commit();
        CMainActivity main = Screens.open(CMainActivity.class, null);
        Screens.press(main, "Chat");
        assertEquals(main.getString(R.string.chat_blocked), ShadowToast.getTextOfLatestToast());
        // Only the toast shows, and no activity starts.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
