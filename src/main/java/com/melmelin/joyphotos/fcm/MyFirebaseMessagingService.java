/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification that opens StartAd
 * when tapped. onMessageReceived first takes the title and text from the data payload. Non-empty
 * fields of the notification payload then override them. When the data carries description_link,
 * it also downloads a large icon before handing everything to sendNotification. sendNotification
 * registers the channel on Android O and later and always posts under ID 0, so a new push replaces
 * the one still showing. New registration tokens are only logged.
 */
package com.melmelin.joyphotos.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.StartAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";
    public RequestQueue mQueue;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "token=" + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived start");
        Log.d(TAG, "remoteMessage=" + remoteMessage);
        // Fallbacks used when neither payload supplies values: an empty message and the app name
        // as title.
        String msg = "", t = this.getString(R.string.app_name);
        Bitmap largeIconBitmap = null;
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as user navigation, so the
        // paused activity gets no onUserLeaveHint call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(this, StartAd.class);

        Log.d(TAG, "remoteMessage.getData()=" + remoteMessage.getData());
        // Data fields are copied as they are, so a data message lacking title or body leaves t or
        // msg null unless the notification block below fills them.
        if (remoteMessage.getData().size() > 0) {
            String description_link = remoteMessage.getData().get("description_link");
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            Log.d(TAG, "description_link=" + description_link);
            Log.d(TAG, "title=" + title);
            Log.d(TAG, "body=" + body);
            t = title;
            msg = body;
            if (description_link != null && description_link.length() > 0) {
                // The download blocks here, before anything is posted, so a slow image server
                // delays the whole notification.
                largeIconBitmap = getBitmapFromURL(description_link);
            }
        }
        // Only non-empty notification fields override: data title "A" with notification title ""
        // still shows "A".
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "remoteMessage.getNotification()=" + remoteMessage.getNotification());
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            Log.d(TAG, "t=" + title);
            if (title != null && title.length() > 0) {
                t = title;
            }
            if (body != null && body.length() > 0) {
                msg = body;
            }
            Log.d(TAG, "msg=" + msg);
        }

        sendNotification(t, msg, intent, largeIconBitmap);
    }

    private void sendNotification(String title, String messageBody, Intent intent, Bitmap largeIconBitmap) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent,
        // updated in place rather than stacked.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        // NotificationChannel exists only from API 26; re-creating an existing channel ID leaves
        // the user's settings for it intact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, this.getString(R.string.app_name), importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // Pattern values alternate delay and vibrate times: 0 ms wait, 1000 ms on, 0 ms off,
            // 1000 ms on, so about two seconds of unbroken vibration.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 0, 1000});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Before O, the sound and PRIORITY_MAX set here decide how it alerts; from O on, the
        // channel's importance and sound take over.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setChannelId(CHANNEL_ID)
                        .setContentIntent(pendingIntent);
        if (largeIconBitmap != null) {
            notificationBuilder.setLargeIcon(largeIconBitmap);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns null on any IOException, which includes a malformed URL, and also when BitmapFactory
     * cannot decode the bytes as an image.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            Log.e(TAG, "getBitmapFromURL e=" + e.toString());
            return null;
        }
    }
}
