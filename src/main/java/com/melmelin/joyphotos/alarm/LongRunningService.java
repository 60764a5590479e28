/*
 * Runs a daily check of the saved anniversaries. onStartCommand first posts today's reminders,
 * then schedules a one-shot alarm that starts the service again tomorrow, so each run sets up the
 * next. A "remind_day" preference records the last day reminders went out, so repeat starts on the
 * same day post nothing. An anniversary is due when the month and day of its next occurrence,
 * taken from getMDDate, match today.
 */
package com.melmelin.joyphotos.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.StartAd;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Anniversary reminder. Each start posts one notification for every anniversary falling today
 * whose reminder is on (once a day), then sets an alarm that starts it again the next day at
 * REMIND_HOUR. It keeps running so StartAd does not start it twice.
 */
public class LongRunningService extends Service {

    private static final String TAG = "Anniversary";
    /**
     * REMIND_HOUR is in 24-hour local time, so the next run is at 09:00.
     */
    private static final int REMIND_HOUR = 9;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        remindToday();
        setNextAlarm();
        // START_STICKY asks the system to recreate the service if it is killed; onStartCommand
        // then runs again, where the day guard stops duplicate posts.
        return START_STICKY;
    }

    private void remindToday() {
        Calendar today = Calendar.getInstance();
        String day = new SimpleDateFormat("yyyy/MM/dd").format(today.getTime());
        SharedPreferences prefs = getSharedPreferences("LongRunningService", Context.MODE_PRIVATE);
        // The day is recorded before any notification is posted, so later starts that day skip
        // even if this run stops part way through.
        if (day.equals(prefs.getString("remind_day", ""))) {
            return;
        }
        prefs.edit().putString("remind_day", day).apply();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        // Notification channels exist only from Android O. Creating one again with the same id on
        // a later run does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Every row is fetched and filtered here by isNotify. queryAll returns an empty list on a
        // database error, in which case nothing is posted.
        for (AnniversayData anniversayData : AnniversayData.queryAll(AnniversayData.getDao(this), false)) {
            if (!anniversayData.isNotify() || !isToday(anniversayData.getMDDate(), today)) {
                continue;
            }
            Log.d(TAG, "remind " + anniversayData.getMsg());
            Intent intent = new Intent(this, StartAd.class);
            // Using the anniversary id as the request code gives each notification its own
            // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would make them all the
            // same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, anniversayData.getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(anniversayData.getMsg())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // The notification id is the anniversary id, so posting again for the same anniversary
            // replaces its notification instead of adding another.
            notificationManager.notify(anniversayData.getId(), builder.build());
        }
    }

    /** mdDate is AnniversayData's "EEE - MMM d yyyy"; only month and day are compared. */
    private boolean isToday(String mdDate, Calendar today) {
        if (mdDate == null) {
            return false;
        }
        Date date;
        try {
            // This pattern matches getMDDate's output. The year there may already be next year's,
            // which is why only month and day are compared below.
            date = new SimpleDateFormat("EEE - MMM d yyyy").parse(mdDate);
        } catch (ParseException e) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }

    private void setNextAlarm() {
        Calendar next = Calendar.getInstance();
        // The day is moved forward before the hour is set, so a run at 08:00 or at 23:30 on March
        // 3 both schedule March 4 at 09:00, never later the same day.
        next.add(Calendar.DAY_OF_MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, REMIND_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The same request code and intent give an equal PendingIntent each time, so the new alarm
        // replaces any pending one instead of stacking.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, LongRunningService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // set() is inexact on newer Android versions, so the system may deliver the alarm somewhat
        // after 09:00.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
    }
}
