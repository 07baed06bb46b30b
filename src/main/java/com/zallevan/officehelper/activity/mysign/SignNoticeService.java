/*
 * Schedules two daily wake-up alarms that broadcast a sign-in and a sign-out reminder, and decides
 * when such a broadcast arrives whether to show the alert. setNotifyTime builds each trigger time
 * from reminder times kept in the app preferences, or from built-in defaults, and registers a
 * repeating AlarmManager broadcast. An intent passed to onReceive starts a fetch of holiday data
 * from the sign server; on success the data is cached and, if the reminder times changed, both
 * alarms are rescheduled. On every outcome checkWorkDay then combines the fresh or cached rest and
 * work days with the weekday, and sendAlert alerts only within six minutes after the scheduled
 * time.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.GetRestDayResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

public class SignNoticeService extends Service {
    /**
     * 打卡提醒广播的action
     */
    static final String ACTION_AUTO_SIGN_IN_NOTIFY = "action.auto.sign.in.notify";
    /**
     * Differs from the sign-in action, so the two PendingIntents stay distinct even though both
     * use request code 0.
     */
    static final String ACTION_AUTO_SIGN_OUT_NOTIFY = "action.auto.sign.out.notify";

    /**
     * Repeat interval of both alarms, one day in milliseconds.
     */
    private static final long DAY_DURING = AlarmManager.INTERVAL_DAY;

    /**
     * The two notify-time keys hold times sent by the server, where 0 means not set; the rest-days
     * key holds the JSON form of the last holiday object.
     */
    private static final String PREF_WORK_NOTIFY_TIME = "pref_work_notify_time";
    private static final String PREF_FREE_NOTIFY_TIME = "pref_free_notify_time";
    private static final String PREF_REST_DAYS = "pref_rest_days";

    /**
     * 默认上班打卡通知时间
     */
    private static final int SIGN_IN_HOUR = 8;
    private static final int SIGN_IN_MINUTE = 55;

    /**
     * 默认下班打卡通知时间
     */
    private static final int SIGN_OUT_HOUR = 18;
    private static final int SIGN_OUT_MINUTE = 10;

    private Calendar signInCalendar;
    private Calendar signOutCalendar;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reschedules both alarms every time the service is started; the return value comes from
        // the superclass.
        setNotifyTime();

        return super.onStartCommand(intent, flags, startId);
    }

    private static void setNotifyTime() {
        setSignIn();
        setSignOut();
    }

    /**
     * 设置上班打卡提醒
     */
    private static void setSignIn() {
        Util.print("开始设置自动签入提示的alarm");
        Intent signIt = new Intent(ACTION_AUTO_SIGN_IN_NOTIFY);
        signIt.setPackage(MyApplication.getContext().getPackageName());
        // The same action and request code yield the same PendingIntent, so the cancel below
        // removes any earlier sign-in alarm before the new one is set, leaving at most one.
        PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getContext(), 0, signIt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar now = Calendar.getInstance();
        Calendar signInCalendar = getSignInCalendar();
        // Example: at 09:30 with an 08:55 reminder the time has passed, so the first trigger moves
        // to 08:55 tomorrow; at 07:00 it stays today.
        if (signInCalendar.before(now)) {
            signInCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager am = (AlarmManager) MyApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        // RTC_WAKEUP fires on wall-clock time even while the device sleeps, then repeats every
        // DAY_DURING milliseconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP, signInCalendar.getTimeInMillis(), DAY_DURING, pi);
    }

    /**
     * 设置下班打卡提醒
     */
    private static void setSignOut() {
        Util.print("开始设置自动签出提示的alarm");
        Intent signIt = new Intent(ACTION_AUTO_SIGN_OUT_NOTIFY);
        signIt.setPackage(MyApplication.getContext().getPackageName());
        // Uses its own action, so this PendingIntent and its cancel touch only the sign-out alarm.
        PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getContext(), 0, signIt, PendingIntent.FLAG_IMMUTABLE);
        Calendar now = Calendar.getInstance();
        Calendar signOutCalendar = getSignOutCalendar();
        if (signOutCalendar.before(now)) {
            signOutCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager am = (AlarmManager) MyApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        am.setRepeating(AlarmManager.RTC_WAKEUP, signOutCalendar.getTimeInMillis(), DAY_DURING, pi);
    }

    /**
     * 获取上班打卡提醒时间
     *
     * @return
     */
    private static Calendar getSignInCalendar() {
        // Starts from the current date, so the result is always today at the configured hour and
        // minute with zero seconds; setSignIn moves it forward itself when needed.
        Calendar signInCalendar = Calendar.getInstance();
        signInCalendar.set(Calendar.SECOND, 0);
        signInCalendar.set(Calendar.MILLISECOND, 0);
        signInCalendar.set(Calendar.HOUR_OF_DAY, getSignInHour());
        signInCalendar.set(Calendar.MINUTE, getSignInMinute());

        Util.print("生成新的签到提醒时间：" + signInCalendar.get(Calendar.HOUR_OF_DAY) + "/" + signInCalendar.get(Calendar.MINUTE));

        return signInCalendar;
    }

    /**
     * 获取下班打卡提醒时间
     *
     * @return
     */
    private static Calendar getSignOutCalendar() {
        Calendar signOutCalendar = Calendar.getInstance();
        signOutCalendar.set(Calendar.SECOND, 0);
        signOutCalendar.set(Calendar.MILLISECOND, 0);
        signOutCalendar.set(Calendar.HOUR_OF_DAY, getSignOutHour());
        signOutCalendar.set(Calendar.MINUTE, getSignOutMinute());

        Util.print("生成新的签出提醒时间：" + signOutCalendar.get(Calendar.HOUR_OF_DAY) + "/" + signOutCalendar.get(Calendar.MINUTE));

        return signOutCalendar;
    }

    /**
     * Entry point for a received reminder broadcast; all work continues in the asynchronous
     * request of updateRestData.
     */
    public static void onReceive(Intent intent) {
        updateRestData(intent);
    }

    public static void updateRestData(final Intent intent) {
        // Fetches holiday data with a GET and no body; the callback runs checkWorkDay on success,
        // failure and error alike, so a failed request still decides the alert from cached data.
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/systemConfig/findHolidayData",
                null, "GET", ProtocolType.GETRESTDAYRESULT, new RequestResult() {
                    @Override
                    public ProtocolType getType() {
                        return super.getType();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);

                        Util.print("获取例外假期成功");

                        GetRestDayResult restDayResult = (GetRestDayResult) result;
                        if (restDayResult != null && restDayResult.getData() != null && restDayResult.getData().getResObj() != null) {
                            // Cached before the time comparison so that a later failed request can
                            // fall back to this copy.
                            saveRestDays(restDayResult.getData().getResObj());

                            //有更新再设置
                            if (checkNotifyTimeChange(restDayResult.getData().getResObj().getWorkRemindTime(), restDayResult.getData().getResObj().getFreeRemindTime())) {
                                setNotifyTime();
                            }
                        }

                        // A null result, null data or null result object falls back to the cached
                        // copy. Otherwise the server's object is used.
                        checkWorkDay(restDayResult != null && restDayResult.getData() != null && restDayResult.getData().getResObj() != null
                                ? restDayResult.getData().getResObj() : loadRestDays(), intent);
                    }

                    @Override
                    public void onFailure(CharSequence failure) {
                        super.onFailure(failure);
                        Util.print("获取例外假期失败，使用旧的例外日期");
                        checkWorkDay(loadRestDays(), intent);
                    }

                    @Override
                    public void OnErrorResult(CharSequence error) {
                        super.OnErrorResult(error);
                        Util.print("获取例外假期失败，使用旧的例外日期");
                        checkWorkDay(loadRestDays(), intent);
                    }
                });
    }

    /**
     * 比较提醒时间是否发生变化
     *
     * @param workRemindTime
     * @param freeRemindTime
     * @return 有更新返回true，无更新返回false
     */
    private static boolean checkNotifyTimeChange(long workRemindTime, long freeRemindTime) {
        // Both stored values default to 0 when never saved, so the first successful response
        // counts as changed unless the server also sends 0 for both.
        long workTime = MyApplication.getPref().getLong(PREF_WORK_NOTIFY_TIME, 0);
        long freeTime = MyApplication.getPref().getLong(PREF_FREE_NOTIFY_TIME, 0);
        boolean changed;
        if (workTime == workRemindTime && freeTime == freeRemindTime) {
            Util.print("提醒时间未变化");
            changed = false;
        } else {
            Util.print("提醒时间发生变化，保存新时间：" + workRemindTime + "/" + freeRemindTime);
            // commit writes synchronously, so the new values are visible to getSignInHour and the
            // other getters as soon as this returns.
            MyApplication.getPref().edit().putLong(PREF_WORK_NOTIFY_TIME, workRemindTime).commit();
            MyApplication.getPref().edit().putLong(PREF_FREE_NOTIFY_TIME, freeRemindTime).commit();

            changed = true;
        }
        return changed;
    }

    /**
     * 获取上班打卡提醒的小时
     *
     * @return
     */
    private static int getSignInHour() {
        // Only the hour of the stored time is used, read in the device's default time zone; 0 is
        // treated as unset and gives the default 8.
        long workTime = MyApplication.getPref().getLong(PREF_WORK_NOTIFY_TIME, 0);
        int signInHour;
        if (workTime == 0) {
            signInHour = SIGN_IN_HOUR;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(workTime);
            signInHour = cal.get(Calendar.HOUR_OF_DAY);
        }

        return signInHour;
    }

    /**
     * 获取上班打卡提醒的分钟
     *
     * @return
     */
    private static int getSignInMinute() {
        // Reads the same stored value as getSignInHour but takes its minute; unset gives 55.
        long workTime = MyApplication.getPref().getLong(PREF_WORK_NOTIFY_TIME, 0);
        int signInMinute;
        if (workTime == 0) {
            signInMinute = SIGN_IN_MINUTE;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(workTime);
            signInMinute = cal.get(Calendar.MINUTE);
        }

        return signInMinute;
    }

    /**
     * 获取下班打卡提醒的小时
     *
     * @return
     */
    private static int getSignOutHour() {
        // Reads the sign-out (free) time; unset gives the default hour 18.
        long workTime = MyApplication.getPref().getLong(PREF_FREE_NOTIFY_TIME, 0);
        int signOutHour;
        if (workTime == 0) {
            signOutHour = SIGN_OUT_HOUR;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(workTime);
            signOutHour = cal.get(Calendar.HOUR_OF_DAY);
        }

        return signOutHour;
    }

    /**
     * 获取下班打卡提醒的分钟
     *
     * @return
     */
    private static int getSignOutMinute() {
        // Same stored value as getSignOutHour but takes its minute; unset gives 10.
        long workTime = MyApplication.getPref().getLong(PREF_FREE_NOTIFY_TIME, 0);
        int signOutMinute;
        if (workTime == 0) {
            signOutMinute = SIGN_OUT_MINUTE;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(workTime);
            signOutMinute = cal.get(Calendar.MINUTE);
        }

        return signOutMinute;
    }

    /**
     * 保存例外日对象
     *
     * @param resObj
     */
    private static void saveRestDays(GetRestDayResult.GetRestDayData.GetRestDayResObj resObj) {
        try {
            // Serialises the holiday object to JSON with Jackson; on a serialisation error the
            // previously cached string is left in place.
            ObjectMapper ob = new ObjectMapper();
            String str = ob.writeValueAsString(resObj);
            MyApplication.getPref().edit().putString(PREF_REST_DAYS, str).commit();
        } catch (
                JsonProcessingException e
                )

        {
            e.printStackTrace();
        }
    }

    /**
     * 加载例外日对象
     *
     * @return
     */
    private static GetRestDayResult.GetRestDayData.GetRestDayResObj loadRestDays() {
        try {
            // Returns null when nothing is cached or the JSON cannot be parsed, so callers must
            // accept a null object.
            String str = MyApplication.getPref().getString(PREF_REST_DAYS, null);
            if (StringUtil.isBlank(str)) {
                return null;
            }

            ObjectMapper ob = new ObjectMapper();
            return ob.readValue(str, GetRestDayResult.GetRestDayData.GetRestDayResObj.class);
        } catch (
                JsonProcessingException e
                )

        {
            e.printStackTrace();
        } catch (
                IOException e
                )

        {
            e.printStackTrace();
        }

        return null;
    }

    private static void checkWorkDay(GetRestDayResult.GetRestDayData.GetRestDayResObj resObj, Intent intent) {
        // With a null intent there is no reminder to check, so only the data refresh and any
        // rescheduling take effect.
        if (intent == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Weekends alert only when today is listed as a work day, weekdays alert unless listed as
        // a rest day. With null data nothing is listed, so Saturday and Sunday stay silent and
        // Monday to Friday alert.
        if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
            //如果周日周六，要判断是否上班
            if (isWorkDay(resObj)) {
                Util.print("周末要上班");
                sendAlert(intent);
            } else {
                Util.print("周末当然不用上班");
            }
        } else {
            //周一到周五，要判断是否放假
            if (!isRestDay(resObj)) {
                Util.print("今天没假啊");
                sendAlert(intent);
            } else {
                Util.print("今天要放假");
            }
        }
    }

    private static boolean isWorkDay(GetRestDayResult.GetRestDayData.GetRestDayResObj resObj) {
        // Each entry is passed to TimeUtil.isToday; the first match ends the scan with true.
        if (resObj == null || resObj.getWork() == null) {
            return false;
        }

        for (Long workday : resObj.getWork()) {
            if (TimeUtil.isToday(workday)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isRestDay(GetRestDayResult.GetRestDayData.GetRestDayResObj resObj) {
        // Same scan as isWorkDay over the rest list; a null object or list counts as no rest day.
        if (resObj == null || resObj.getRest() == null) {
            return false;
        }

        for (Long restDay : resObj.getRest()) {
            if (TimeUtil.isToday(restDay)) {
                return true;
            }
        }

        return false;
    }

    private static void sendAlert(Intent intent) {
        Util.print("尝试发送通知栏通知");
        // Actions other than the two reminder actions match no case and give no alert.
        switch (intent.getAction()) {
            case ACTION_AUTO_SIGN_IN_NOTIFY:
                // The reminder time is rebuilt for today from current preferences rather than
                // taken from the alarm, so a delivery long after the scheduled time is dropped by
                // the window check.
                if (isInValidSignTime(getSignInCalendar())) {
                    AutoSignManager.signInAlert();
                } else {
                    Util.print("已不在有效时间，放弃");
                }
                break;

            case ACTION_AUTO_SIGN_OUT_NOTIFY:
                if (isInValidSignTime(getSignOutCalendar())) {
                    AutoSignManager.signOutAlert();
                } else {
                    Util.print("已不在有效时间，放弃");
                }
                break;
        }
    }

    /**
     * 判断打卡时间有效性
     *
     * @param standCalendar
     * @return
     */
    private static boolean isInValidSignTime(Calendar standCalendar) {
        if (standCalendar == null) {
            return false;
        }

        // Example: an 08:55 reminder delivered at 08:57 gives 120000 ms, inside the window; at
        // 09:05 it gives 600000 ms and at 08:54 a negative value, both rejected.
        long during = System.currentTimeMillis() - standCalendar.getTimeInMillis();
        // The window is half-open, from 0 up to but not including 360000 ms.
        if (during >= 0 && during < 6 * 60 * 1000) {
            //只有在设定时间之后的6分钟之内才提醒
            return true;
        }
        return false;
    }
}
