/*
 * Schedules, stores and delivers local notifications keyed by an int id. Each setter loads the id
 * list from the "MyPrefs" preferences, cancels any alarm already armed for that id or else appends
 * the id, and arms an AlarmManager broadcast back to this receiver. That broadcast carries the id
 * as extra and as request code. Title, content, trigger time, repeat flag and repeat minutes are
 * then saved under keys ending in the id, which AlarmBootReceiver also reads. onReceive reads
 * those values back, removes the id from the list, posts a notification that opens the app's
 * launch activity, and for repeating entries arms the next round through the same setters. Id -1
 * is kept for the three-day reminder.
 */
package com.solvolor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String MY_PREFERENCES = "MyPrefs";

    private static final String MY_CONTENT = "MyContent";
    private static final String MY_TITLE = "MyTitle";
    private static final String MY_REPEATS = "MyRepeats";
    private static final String MY_REPEATS_TIME = "MyRepeatsTime";
    private static final String MY_CALENDAR = "MyCalendar";
    private static final String MY_ID = "ID";
    private static final String MY_IDS = "IDS";

    /**
     * Reassigned at the start of each public entry point before use, so it always points at the
     * "MyPrefs" file of the latest context.
     */
    private static SharedPreferences share;
    /**
     * When null, no set, show or delete callbacks are made.
     */
    private static NotificationListener notificationListener;


    public static void setNotificationListener(NotificationListener notificationListener) {
        AlarmReceiver.notificationListener = notificationListener;
    }

    /**
     * Set notification desired with from app minute repeat notification
     * @param context getApplicationContext
     * @param id id for notification
     * @param title title for the notification
     * @param content content of the notification
     * @param minutes set minutes for notification
     * @param repeat do notification call you again or not?
     * @param repeatTime minutes until the repeated notification
     */
    public static void setNotification(Context context, int id, String title, String content, int minutes, boolean repeat, int repeatTime) throws InvalidParameterException, ExceptionInInitializerError{
        if(context==null){
            throw new ExceptionInInitializerError("Context is not initialized!");
        }
        // Only negative ids are rejected, so 0 passes and -1 stays reachable only through
        // setNotificationAfterThreeDays.
        if(id<0){
            throw new InvalidParameterException("ID must be higher then 0!");
        }
        share = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        ArrayList<Integer> ids = loadArray(MY_IDS,share);

        // An id already listed keeps its single entry and only its old alarm is cancelled; a new
        // id is appended. These setters therefore never store duplicates.
        int index = ids.indexOf(id);
        if(index!=-1){
            CancelNotification(context,id);
        }else{
            ids.add(ids.size(),id);
        }
        // saveArray commits synchronously, so the list is on disk before the alarm is armed.
        saveArray(ids,MY_IDS,share);


        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        alarmIntent.putExtra(MY_ID, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The delay is relative to now. For example, a call at 10:00 with minutes 90 triggers at
        // 11:30.
        calendar.add(Calendar.MINUTE, minutes);
        if (alarmManager != null) {
            // From API 19, set() may be delivered inexactly, so setExact is used there to keep the
            // requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
        if(notificationListener!=null){
            notificationListener.onNotificationSet(id);
        }
        SharedPreferences.Editor edit = share.edit();

        edit.putString(MY_TITLE+id, title);
        edit.putString(MY_CONTENT+id, content);
        // This absolute time is what AlarmBootReceiver compares with the clock when it re-arms
        // alarms.
        edit.putLong(MY_CALENDAR+id, calendar.getTimeInMillis());
        edit.putBoolean(MY_REPEATS+id, repeat);
        edit.putInt(MY_REPEATS_TIME+id, repeatTime);

        // apply writes in the background, unlike the commit used for the id list.
        edit.apply();

    }
    /**
     * Set notification desired with from app exact time for notification
     * @param context getApplicationContext
     * @param id id for notification
     * @param title title for the notification
     * @param content content of the notification
     * @param exactTime set exact time for notification
     * @param repeat do notification call you again or not?
     * @param repeatTime minutes until the repeated notification
     */
    public static void setNotification(Context context, int id, String title, String content, long exactTime, boolean repeat,int repeatTime) throws InvalidParameterException, ExceptionInInitializerError{
        if(context==null){
            throw new ExceptionInInitializerError("Context is not initialized!");
        }
        if(id<0){
            throw new InvalidParameterException("ID must be higher then 0!");
        }
        share = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        ArrayList<Integer> ids = loadArray(MY_IDS,share);

        int index = ids.indexOf(id);
        if(index!=-1){
            CancelNotification(context,id);
        }else{
            ids.add(ids.size(),id);
        }
        saveArray(ids,MY_IDS,share);

        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        alarmIntent.putExtra(MY_ID, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, exactTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, exactTime, pendingIntent);
            }
        }
        if(notificationListener!=null){
            notificationListener.onNotificationSet(id);
        }
        SharedPreferences.Editor edit = share.edit();

        edit.putString(MY_TITLE+id, title);
        edit.putString(MY_CONTENT+id, content);
        // Stored unchanged, so a time already past makes AlarmBootReceiver deliver this entry
        // immediately.
        edit.putLong(MY_CALENDAR+id, exactTime);
        edit.putBoolean(MY_REPEATS+id, repeat);
        edit.putInt(MY_REPEATS_TIME+id, repeatTime);

        edit.apply();

    }
    /**
     * Will notify you if you no see it 3 days at 19:30. Set custom content.
     * @param title title for notification 3 days ahead
     * @param content content after 3 days and id = -1
     * @param repeat notify you again every three days or not?
     */
    public static void setNotificationAfterThreeDays(Context context,String title, String content, boolean repeat) throws ExceptionInInitializerError{
        // No id check is needed because the id is fixed at -1.
        if(context==null){
            throw new ExceptionInInitializerError("Context is not initialized!");
        }
        share = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        ArrayList<Integer> ids = loadArray(MY_IDS,share);

        int index = ids.indexOf(-1);
        if(index!=-1){
            CancelNotification(context,-1);
        }else{
            ids.add(ids.size(),-1);
        }
        saveArray(ids,MY_IDS,share);


        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        alarmIntent.putExtra(MY_ID, -1);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), -1, alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adds three days and then sets the hour and minute, keeping the current seconds and
        // milliseconds. For example, Monday 08:15:42 becomes Thursday 19:30:42.
        calendar.add(Calendar.DATE, 3);
        calendar.set(Calendar.HOUR_OF_DAY,19);
        calendar.set(Calendar.MINUTE,30);
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
        if(notificationListener!=null){
            notificationListener.onNotificationSet(-1);
        }
        SharedPreferences.Editor edit = share.edit();

        edit.putString(MY_TITLE+(-1), title);
        edit.putString(MY_CONTENT+(-1), content);
        edit.putLong(MY_CALENDAR+(-1), calendar.getTimeInMillis());
        edit.putBoolean(MY_REPEATS+(-1), repeat);
        // 60*24*3 = 4320 minutes, the same value onReceive uses as the default for id -1.
        edit.putInt(MY_REPEATS_TIME+(-1), 60*24*3);

        edit.apply();

    }

    /**
     * Cancel notification by its id
     */
    public static void CancelNotification(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_NO_CREATE returns null when nothing is armed for this request code. Intent matching
        // ignores extras, so this intent without the id extra still finds the one built by the
        // setters.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups for this id
            // return null.
            pendingIntent.cancel();
            // The delete callback fires only when an armed alarm was actually found.
            if(notificationListener!=null){
                notificationListener.onNotificationDelete(id);
            }
        }
    }
    /**
     * A shorter list leaves old higher-index keys in storage, but loadArray ignores them because
     * it reads only up to the stored size. The commit result is not checked by any caller.
     */
    private static boolean saveArray(ArrayList<Integer> array, String arrayName, SharedPreferences share) {
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(arrayName + "_size", array.size());
        for (int i = 0; i < array.size(); i++) {
            editor.putInt(arrayName + "_" + i, array.get(i));
        }
        return editor.commit();
    }

    private static ArrayList<Integer> loadArray(String arrayName, SharedPreferences share) {
        int size = share.getInt(arrayName + "_size", 0);
        ArrayList<Integer> array = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            array.add(i, share.getInt(arrayName + "_" + i,0));
        }
        return array;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // -2 serves as the "no id" default because -1 is a real id.
        int id = intent.getIntExtra(MY_ID, -2);
        if (id == -2) {
            return;
        }
        if(notificationListener!=null){
            notificationListener.onNotificationShow(id);
        }

        share = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        PackageManager packageManager = context.getPackageManager();

        String appName = context.getApplicationContext().getPackageName();

        ArrayList<Integer> ids = loadArray(MY_IDS,share);
        int index = ids.indexOf(id);
        // index is an int, so this removes by position, not by value.
        ids.remove(index);

        saveArray(ids,MY_IDS,share);

        Intent launchIntent = packageManager.getLaunchIntentForPackage(appName);
        // Using the id as request code gives each notification its own content intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launchIntent, 0);

        String title = share.getString(MY_TITLE+id, context.getApplicationInfo().name);
        String content = share.getString(MY_CONTENT+id, "Come back!");
        // Without stored values, id -1 repeats every 4320 minutes and any other id does not
        // repeat.
        boolean repeat = share.getBoolean(MY_REPEATS+id, id==-1);
        int repeatTime = share.getInt(MY_REPEATS_TIME+id, id==-1?4320:0);

        SharedPreferences.Editor editor = share.edit();
        editor.apply();

        Notification notification = null;
        int iconId = 0;
        try {
            ApplicationInfo app = packageManager.getApplicationInfo(appName, PackageManager.GET_META_DATA);
            iconId = app.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With no icon found, the method returns here, after the id was already removed from the
        // list. In that case nothing is posted or rescheduled.
        if (iconId == 0) {
            return;
        } else

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //noinspection deprecation
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(iconId)
                    .setVibrate(new long[]{0, 100, 300, 300})
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setAutoCancel(true)
                    .setLights(0xff0000ff, 3000, 3000)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .getNotification();
        } else {
            // Within API 14–16 the branch above uses the deprecated getNotification(); every other
            // level uses build().
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(iconId)
                    .setVibrate(new long[]{0, 100, 300, 300})
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setLights(0xff0000ff, 3000, 3000)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }

        // Rescheduling goes through the setters, which add the id back to the list. repeatTime is
        // an int, so the minutes overload runs: a value of 30 arms the next alarm 30 minutes from
        // now.
        if(repeat){
            if(id==-1){
                setNotificationAfterThreeDays(context,title,content,true);
            }else{
                setNotification(context,id,title,content,repeatTime,true,repeatTime);
            }
        }
        else{
            if(notificationListener!=null){
                notificationListener.onNotificationDelete(id);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The id doubles as the notification id, so a new notification replaces any
            // still-shown one with the same id.
            notificationManager.notify(id, notification);
        }

    }
}
