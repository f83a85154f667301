/*
 * Stores scheduled local notifications in private SharedPreferences and shows them from a
 * background poller that runs while the service lives. The static showNotification turns a JSON
 * request into an '&'-joined record saved under a rising number, and saves that number as well.
 * onCreate reloads the number and starts the poller. Once a minute the poller reads records 1 up
 * to that number and compares each one's hour and minute with the clock. By repeat type it shows
 * the record once, daily, or on one weekday within a begin–end window, and onDestroy interrupts
 * the poller to end it.
 */
package com.tortatix.wulin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.brimemex.wlwzint.R;
import com.brimemex.wlwzint.UnityPlayerActivity;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    /**
     * Name of the SharedPreferences file that holds the counter and every record.
     */
    private String PUSH_TAG = "PUSH_TAG";
    private static final String PUSH_KEY = "PUSH_KEY";
    private static final String PUSH_ID = "PUSH_ID";


    int mstartId;
    /**
     * Highest record number handed out, static so showNotification and the poller share it.
     * Deleting a record does not lower it, so the poller keeps visiting emptied numbers.
     */
    static int pushId;
    /**
     * Notification id, raised before each post so a new notification does not replace an earlier
     * one; it restarts at zero with each new service instance.
     */
    int tag;
    public static Handler handler;
    /**
     * Opened in onCreate and null before that, which makes cleanAll and showNotification return
     * early.
     */
    private static SharedPreferences share;
    Intent mintent;
    Thread mthread;

    /**
     * Set in onCreate so the static showTest can reach the running instance; null until then.
     */
    private static NotificationService nsthis;

    /**
     * Adds the PUSH_KEY prefix itself, while getPushInfo and deleteInfo take the full key, so
     * reads pass PUSH_KEY+key to match; record 3, for example, is stored under PUSH_KEY3.
     */
    private static void savePushInfo(String key, String value){
        share.edit().putString(PUSH_KEY+key, value).commit();
    }

    private static String getPushInfo(String key){
        // A missing key yields an empty string, which callers treat as no counter or, once split
        // into a single part, as no record.
        return share.getString(key,"");
    }

    private static void deleteInfo(String key) {
        SharedPreferences.Editor edit = share.edit();
        edit.remove(key);
        edit.commit();
    }


    /**
     * Removes the counter and all records but leaves the in-memory pushId as it is, so new records
     * continue numbering from the old value.
     */
    public static void cleanAll(){
        if(share == null) return;
        Log.e("SDKService","cleanShare");
        share.edit().clear().commit();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        nsthis = this;

        Log.e("SDKService","---onCreate Service");

        share = getSharedPreferences(PUSH_TAG, Context.MODE_PRIVATE);

        // An empty value means no counter was ever saved, so numbering starts at zero and the
        // first record gets 1.
        if(getPushInfo(PUSH_KEY+PUSH_ID).equals("")){
            pushId = 0;
        }
        else{
            pushId = Integer.valueOf(getPushInfo(PUSH_KEY+PUSH_ID));
        }



        // Started only after share and pushId are loaded, since the poller reads both.
        mthread = new Thread(new MyThread());
        mthread.start();
    }

    public static void showNotification(String param) {
        // Before onCreate has run, the request is dropped without saving anything.
        if(share == null) return;

        try {
            JSONObject jsonObject = new JSONObject(param);

            // The counter is raised and saved before the fields are read, so a missing field
            // leaves a numbered gap with no record, which the poller skips.
            savePushInfo(PUSH_ID,String.valueOf(++pushId));
            // Joined as pushDate&beginDate&endDate&news&repeatType; the poller needs exactly five
            // parts, so a field containing '&' makes the record unreadable.
            savePushInfo(String.valueOf(pushId), jsonObject.getString("pushDate")+"&"
                    +jsonObject.getString("beginDate")+"&"
                    +jsonObject.getString("endDate")+"&"
                    +jsonObject.getString("news")+"&"
                    +jsonObject.getString("repeatType")+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showTest(String msg) {
        // Does nothing while no service instance exists.
        if(nsthis == null) return;

        nsthis.show(msg);
    }

    private void show(String text) {
        tag++;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.smallicon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.app_icon))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentText(text)
                        .setAutoCancel(true);

        // Tapping opens the player activity in a fresh task, clearing any earlier one.
        Intent resultIntent = new Intent(this, UnityPlayerActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(UnityPlayerActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share one
        // PendingIntent, updated in place on each call.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );


        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(tag, notification);
    }

    private void show1(String text){
        tag ++;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationintent = new Intent(this, UnityPlayerActivity.class);
        PendingIntent pt = PendingIntent.getActivity(this, 0, notificationintent, 0);
        // Marked ongoing, so the user cannot swipe it away.
        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pt)
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .getNotification();

        mNotificationManager.notify(tag, notification);

    }

    /**
     * Gives the current month, day, hour and minute as MMddHHmm, with the leading zero dropped by
     * getPrettyNumber; for example 03150905 becomes 3150905.
     */
    private static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmm");
        String dateString = formatter.format(currentTime);
        return getPrettyNumber(dateString);
    }

    /**
     * Picks the pattern by length because getPrettyNumber drops a leading zero: eight digits mean
     * a two-digit month, seven a one-digit month. Days are added before months, and the result is
     * stripped the same way.
     */
    private String addTime(String date, int addday, int addmonth) {

        DateFormat format;
        if (date.length()==8){
            format = new SimpleDateFormat("MMddHHmm");
        }
        else {
            format = new SimpleDateFormat("MddHHmm");
        }

        Date newdate = null;

        try {
            Date now = format.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DATE, addday);
            c.add(Calendar.MONTH, addmonth);
            newdate = c.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getPrettyNumber(format.format(newdate));
    }

    private static String getPrettyNumber(String dateString) {
        BigDecimal bigDecimal;
        if (dateString != null) {
            // The round trip through double and BigDecimal back to plain text removes leading
            // zeros and any fractional zeros; a non-numeric string throws NumberFormatException,
            // and null is returned unchanged.
            bigDecimal = BigDecimal.valueOf(Double.parseDouble(dateString));
            dateString = bigDecimal.stripTrailingZeros().
                    toPlainString();
        }
        return dateString;
    }

    /**
     * The first five parts, year-month-day-hour-minute, as the number yyyyMMddHHmm, so that
     * earlier dates give smaller numbers.
     */
    private static long getDateNumber(String[] t) {
        return Long.valueOf(t[0]) * 100000000L + Integer.valueOf(t[1]) * 1000000 + Integer.valueOf(t[2]) * 10000
                + Integer.valueOf(t[3]) * 100 + Integer.valueOf(t[4]);
    }

    /**
     * Ends the poller, so a service the system creates again does not run a second one.
     */
    @Override
    public void onDestroy() {
        mthread.interrupt();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("SDKService", "Service-onStartCommand:::" + startId);
        // Keeps the default Service result; nothing is read from the start intent.
        return super.onStartCommand(intent, flags, startId);
    }

    public class MyThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    // Wakes one second into each minute, so no minute is skipped however long a
                    // pass takes.
                    Thread.sleep(61000 - System.currentTimeMillis() % 60000);
                    // No record was ever stored, so the pass is skipped.
                    if(pushId == 0) continue;
                    for(int i=1; i<=pushId; i++)
                    {
                        // An entry that can't be read is skipped, and the later ones are still checked.
                        try {
                            String[] infoT = getPushInfo(PUSH_KEY+i).split("&");
                            // Missing or deleted records read as an empty string, which splits
                            // into one part and is skipped here.
                            if(infoT.length != 5) continue;

                            String pushDate = infoT[0];
                            String beginDate = infoT[1];
                            String endDate = infoT[2];

                            // pushDate has six '-' parts (year, month, day, hour, minute,
                            // weekday); beginDate and endDate need at least the first five for
                            // getDateNumber.
                            String[] pushT = pushDate.split("-");
                            String[] beginT = beginDate.split("-");
                            String[] endT = endDate.split("-");
                            int pushYear = Integer.valueOf(pushT[0]);
                            int pushMonth = Integer.valueOf(pushT[1]);
                            int pushDay = Integer.valueOf(pushT[2]);
                            int pushHour = Integer.valueOf(pushT[3]);
                            int pushMinute = Integer.valueOf(pushT[4]);
                            int pushWeek = Integer.valueOf(pushT[5]);

                            int curDate = Integer.valueOf(getStringDate());
                            // Splits MMddHHmm by division: 3150905 gives month 3, day 15, hour 9
                            // and minute 5.
                            int curMonth = curDate/1000000;
                            int curDay = (curDate/10000)%100;
                            int curHour = (curDate/100)%100;
                            int curMinute = curDate%100;
                            // The year is taken separately because getStringDate leaves it out.
                            int curYear = Calendar.getInstance().get(Calendar.YEAR);
                            // yyyyMMddHHmm, comparable with getDateNumber of beginDate and endDate.
                            long curTime = curYear * 100000000L + curDate;

                            // repeatType: 0 once, 1 daily, 2 weekly
                            int range = 999;
                            // range stays 999 unless the hour matches, so a record fires only when
                            // both hour and minute equal the current ones, at most once per
                            // one-minute pass.
                            if(pushHour == curHour){
                                range = pushMinute-curMinute;
                            }
                            if(range == 0) {
                                Log.e("ThreadRunable", "range hit **************************"+range);
                                int repeatType = Integer.valueOf(infoT[4]);
                                if(repeatType == 0){
                                    Log.e("ThreadRunable", "show0 **************************");

                                    // Fires only on the exact date, and the record is then deleted
                                    // so it cannot fire again; its number still stays counted.
                                    if(pushYear == curYear && pushMonth == curMonth && pushDay == curDay){
                                        show(infoT[3]);
                                        deleteInfo(PUSH_KEY+i);
                                    }
                                }
                                else if(repeatType == 1){
                                    Log.e("ThreadRunable", "show1 **************************");

                                    // Repeats only from beginDate to endDate, both included.
                                    if(getDateNumber(beginT) <= curTime && curTime <= getDateNumber(endT)){
                                        show(infoT[3]);
                                    }
                                }
                                else if(repeatType == 2){
                                    Log.e("ThreadRunable", "show2 **************************");

                                    // Both 7 and 0 stand for Sunday here.
                                    if(pushWeek == 7){
                                        pushWeek = 0;
                                    }
                                    //此处，获取当前是星期几。 返回值：Calendar.SUNDAY、MONDAY、TUESDAY、WEDNESDAY、THURSDAY、FRIDAY、SATURDAY:
                                    Date d = new Date(); // Calendar用于处理日期
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(d);
                                    int c = cal.get(Calendar.DAY_OF_WEEK);//当前的星期
                                    Log.e("ThreadRunable", "pushWeek **************************"+pushWeek);
                                    Log.e("ThreadRunable", "curWeek **************************"+c);
                                    // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so
                                    // subtracting one gives Sunday 0 through Saturday 6, matching
                                    // pushWeek.
                                    int t = c-1;
                                    if(pushWeek == t && getDateNumber(beginT) <= curTime && curTime <= getDateNumber(endT)){
                                        show(infoT[3]);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    // The interrupt from onDestroy surfaces here from sleep and ends the poller.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
