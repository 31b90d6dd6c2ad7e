/*
 * Exercises the reminder screen, the notification an alarm fires, the sentence screen that
 * notification opens, and the notification a push message posts. setUp registers a user at
 * position 2 and opens the screen. Tests then press its labelled buttons through Screens.press and
 * read the scheduled alarms from the AlarmManager shadow. fireReminder fires the next scheduled
 * alarm and returns the notification posted under id 1, so a test must schedule a reminder before
 * calling it. Stored keys such as "notifications_hour_6" and "notifications_sound" are read back
 * to check what each press wrote.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Reminders, the sentence screen that they open, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private FNotificationsActivity reminders;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // The user must be registered before the screen opens.
        Screens.registered(2);
        reminders = Screens.open(FNotificationsActivity.class, null);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String description() {
        return ((TextView) reminders.findViewById(R.id.notifications_descriptions)).getText().toString();
    }

    private Notification fireReminder() {
        // Each test schedules one repeating reminder before calling this, so the next alarm is
        // that reminder.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Screens.idle();
        // Reminders are expected under notification id 1, the same id the push-message test reads.
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void remindersAreSetStoppedRestartedAndToggleTheirSound() {
        // With nothing pressed yet, the description expects hourly reminders without sound.
        assertEquals(reminders.getString(R.string.notifications_hour_text) + "\n" + reminders.getString(R.string.notifications_without_sound), description());

        Screens.press(reminders, "Every 6 hours");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Six hours is 6 × 3,600,000 = 21,600,000 ms between repeats.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertTrue(Screens.prefs().getBoolean("notifications_hour_6", false));
        // The default passed is true, so this holds only if the hourly flag was written false, not
        // merely left out.
        assertFalse(Screens.prefs().getBoolean("notifications_hour", true));

        // The button shows the current state: pressing "Sound off" turns sound on, as the stored
        // true and the with_sound text confirm.
        Screens.press(reminders, "Sound off");
        assertTrue(Screens.prefs().getBoolean("notifications_sound", false));
        assertEquals(reminders.getString(R.string.notifications_hour6_text) + "\n" + reminders.getString(R.string.notifications_with_sound), description());

        Screens.press(reminders, "Every day");
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // The daily reminder's first trigger is expected at 20 o'clock local time, repeating once
        // a day.
        assertEquals(20, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        Screens.press(reminders, "Reminders on / off");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(reminders.getString(R.string.notifications_no_notifications), description());
        // With reminders off, the sound button changes nothing and only shows
        // notifications_play_first as a toast.
        Screens.press(reminders, "Sound off");
        assertEquals(reminders.getString(R.string.notifications_play_first), ShadowToast.getTextOfLatestToast());

        Screens.press(reminders, "Reminders on / off");
        // Turning reminders back on is expected to restore hourly reminders, not the daily choice
        // made before.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertTrue(Screens.prefs().getBoolean("notifications_hour", false));
    }

    @Test
    public void aReminderShowsASavedPairAndOpensTheSentenceScreen() {
        MyDataBase db = new MyDataBase(app);
        String table = db.getTibsName("Greetings");
        // The pair is saved under a title in "title_Sentences"; the reminder is expected to take
        // its title and text from it.
        db.insertTitle("title_Sentences", "Greetings", table);
        db.insertValue(table, "Bonjour", "Hello");
        Screens.press(reminders, "Every hour");

        Notification reminder = fireReminder();
        assertEquals("Bonjour", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", reminder.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; its shadow exposes the wrapped intent, which
        // opens the sentence screen as a tap would.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MSentencesActivity.class.getName(), open.getComponent().getClassName());

        MSentencesActivity sentence = Screens.open(MSentencesActivity.class, open);
        // The screen shows the saved word first, while copying and sharing below put "Hello"
        // first.
        assertEquals("Bonjour\n\nHello", ((TextView) sentence.findViewById(R.id.open_text)).getText().toString());
        Screens.press(sentence, "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello\n\nBonjour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // speechReady completes the engine's start by calling its onInit with SUCCESS; Speak is
        // pressed only after that.
        ShadowTextToSpeech speech = Screens.speechReady();
        Screens.press(sentence, "Speak");
        assertEquals("Bonjour", speech.getLastSpokenText());
        Screens.press(sentence, "Share");
        // Sharing goes through a chooser, so the text is read from the intent in its EXTRA_INTENT.
        Intent share = shadowOf(sentence).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello\n\nBonjour", share.getStringExtra(Intent.EXTRA_TEXT));
        // Screens.close pauses, stops and destroys the screen, and the engine is expected to be
        // shut down with it.
        Screens.close(sentence);
        assertTrue(speech.isShutdown());
    }

    @Test
    public void withNothingSavedAReminderShowsTheDefaultText() {
        // With no saved pair, the reminder falls back to the notifications_title and
        // notifications_message strings.
        Screens.press(reminders, "Every hour");
        Notification reminder = fireReminder();
        assertEquals(app.getString(R.string.notifications_title), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notifications_message), reminder.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aReminderSoundsAndVibratesOnlyWithTheSoundSwitchOn() {
        Screens.press(reminders, "Every 12 hours");
        // The channel, not the notification, carries sound and vibration, so it is looked up by
        // the id the notification names.
        NotificationChannel silent = notifications.getNotificationChannel(fireReminder().getChannelId());
        assertNull(silent.getSound());
        assertFalse(silent.shouldVibrate());

        Screens.press(reminders, "Sound off");
        // The second reminder's channel is looked up by its own id, so sounding and silent
        // reminders may sit on different channels.
        NotificationChannel sounding = notifications.getNotificationChannel(fireReminder().getChannelId());
        assertNotNull(sounding.getSound());
        assertTrue(sounding.shouldVibrate());
    }

    @Test
    public void aPushMessagePostsTheFixedNotificationThatOpensTheMainScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries only an id and a sender, so the title, text and channel checked
        // below all come from string resources.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "message-1").putExtra("from", "sender"));

        Notification pushed = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.fire_title), pushed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.fire_message), pushed.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.fire_channel), pushed.getChannelId());
        assertEquals(CMainActivity.class.getName(), shadowOf(pushed.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
