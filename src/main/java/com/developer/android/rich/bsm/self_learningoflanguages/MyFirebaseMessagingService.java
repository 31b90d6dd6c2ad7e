/*
 * Posts a fixed notification whenever a Firebase message arrives, and logs each refreshed
 * registration token. onMessageReceived takes its title and text from string resources, not from
 * the message. It builds a notification that opens CMainActivity, makes sure its channel exists
 * through initChannels, then replaces any notification with id 1.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String FIRE_MESSAGING_TAG = "FIRE_MESSAGING_TAG";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String fireTitle = getResources().getString(R.string.fire_title);
        String fireMessage = getResources().getString(R.string.fire_message);

        Intent intent = new Intent(this,CMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP closes any activities above an existing CMainActivity instead of stacking
        // another copy on top. FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large_icon);

        // The channel id given here must match the one initChannels registers, or on Android 8 and
        // later the notification is not shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),getString(R.string.fire_channel));
        mBuilder.setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(bitmap)
                .setContentTitle(fireTitle); //title of the notification
        mBuilder.setContentText(fireMessage)
                .setAutoCancel(true); //removes notification when the user touches it
        mBuilder.setContentIntent(pendingIntent);

        int myNotificationMode = NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE;
        mBuilder.setDefaults(myNotificationMode);

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        initChannels(this.getApplicationContext(),mNotificationManager);
        // Fixed id 1 is also used by MyReceiverNotifications, so each new notification replaces
        // whichever of the two was posted last.
        mNotificationManager.cancel(1);
        mNotificationManager.notify(1,mBuilder.build());

    }

    @Override
    public void onNewToken(String refreshedToken){
        super.onNewToken(refreshedToken);

        Log.d(FIRE_MESSAGING_TAG, refreshedToken);

    }

    private void initChannels(Context context,NotificationManager manager) {
        // Channels exist only from API 26; earlier versions take sound and vibration from the
        // builder's setDefaults instead.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(getString(R.string.fire_channel),
                context.getResources().getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);

        channel.setDescription(context.getResources().getString(R.string.notifications_descriptions));
        manager.createNotificationChannel(channel);
    }

}
