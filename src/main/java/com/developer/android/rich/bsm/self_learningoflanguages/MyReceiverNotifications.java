/*
 * Builds the reminder notification when the broadcast arrives, showing a random stored sentence
 * pair, or default strings when none is found. loadData picks a random table and row from
 * MyDataBase. The sound preference then picks between a sounding and a silent channel, and
 * initChannels registers that channel. The notification opens MSentencesActivity with the same
 * title and text as extras, and it replaces the one with id 1.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

public class MyReceiverNotifications extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String nTitle = context.getResources().getString(R.string.notifications_title);
        String nMessage = context.getResources().getString(R.string.notifications_message);


        ArrayList<String> dataStrings = loadData(context);
        // loadData returns either nothing or exactly two entries: index 0 from the base column and
        // index 1 from the lang column, so the lang text becomes the title.
        if (dataStrings.size() > 0) {
            nTitle = dataStrings.get(1);
            nMessage = dataStrings.get(0);
        }

        SharedPreferences preferences = context.getSharedPreferences("Self_Database",Activity.MODE_PRIVATE);
        // Sound and vibration are off unless the "notifications_sound" preference has been set to
        // true. From Android 8 the channel alone decides them, so each setting has its own channel.
        boolean isToneOn = preferences.getBoolean("notifications_sound",false);
        String channelId = context.getString(isToneOn ? R.string.notification_channel : R.string.notification_channel_silent);


        Intent myIntent = new Intent(context, MSentencesActivity.class);
        myIntent.putExtra(MSentencesActivity.MY_SENTENCES_TITLE,nTitle);
        myIntent.putExtra(MSentencesActivity.MY_SENTENCES_MESSAGE,nMessage);
        // With request code 0 and FLAG_UPDATE_CURRENT, the same pending intent is reused and its
        // extras are overwritten, so a tap opens the sentence shown most recently.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,channelId);
        mBuilder.setContentTitle(nTitle); //title of the notification
        mBuilder.setContentText(nMessage);
        mBuilder.setSmallIcon(R.drawable.notification_small_icon);//appears in the status bar, icon that represents the notification
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setNumber(1);// number in the bottom right corner of the notification
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);

        // Before Android 8, these defaults are what make the notification ring and vibrate; when
        // the preference is off, no defaults are set.
        if (isToneOn) {
            int myNotificationMode = NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE;
            mBuilder.setDefaults(myNotificationMode);
        }

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        initChannels(context,mNotificationManager,channelId,isToneOn);
        mNotificationManager.cancel(1);
        mNotificationManager.notify(1,mBuilder.build());
    }

    private void initChannels(Context context,NotificationManager manager,String channelId,boolean isToneOn) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(channelId,
                                                            context.getResources().getString(R.string.app_name),
                                                            NotificationManager.IMPORTANCE_DEFAULT);

        channel.setDescription(context.getResources().getString(R.string.notifications_descriptions));
        // A new channel plays the default sound unless it is cleared, so the silent channel has to
        // remove it explicitly.
        if (!isToneOn) {
            channel.setSound(null,null);
        }
        channel.enableVibration(isToneOn);
        manager.createNotificationChannel(channel);
    }


    private ArrayList<String> loadData(Context vContext) {

        ArrayList<String> dataString = new ArrayList<>();


        MyDataBase vDataBase = new MyDataBase(vContext);
        // The table names are read from the all_tibles table; each named table's lang and base
        // columns are then read by the same row index.
        ArrayList<String> allTables = vDataBase.getData("all_tibles","alltibles");

        Random random = new Random();
        if (allTables.size() > 0) {
            // nextInt(n) yields 0 to n-1, so with 3 tables the index is 0, 1 or 2; the size check
            // above avoids nextInt(0), which throws.
            int rTable = random.nextInt(allTables.size());
            String tableName = allTables.get(rTable);

            ArrayList<String> languages = vDataBase.getData(tableName,"lang");
            ArrayList<String> lang_base = vDataBase.getData(tableName,"base");
            if (languages.size() > 0) {
                int rNumber = random.nextInt(languages.size());
                dataString.add(lang_base.get(rNumber));
                dataString.add(languages.get(rNumber));
            }
        }

        return dataString;
    }
}
