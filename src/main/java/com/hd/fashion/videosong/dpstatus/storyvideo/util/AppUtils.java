/*
 * Static helpers for the app: typed values kept in a private SharedPreferences file named after
 * the package, a network check, the folder where videos are saved, date and file-name parsing, and
 * the daily notification alarm. Many methods catch any exception, log it through LogUtil and
 * return a fallback such as "", 0, false or null instead of throwing. The preference getters are
 * what other helpers build on: getDeviceId, getNextNotificationTime, updateNotificationService and
 * configureRequest all read stored keys through them. getSaveDirectoryPath and
 * findExistingVideoPath resolve the save folder the same way: the public Pictures directory first,
 * then the external storage root.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.android.alarmjobintentservice.MyAlarmReceiver;
import com.android.alarmservice.AlarmReceiver;
import com.android.objects.VideoSongStatusData;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.config.AdConfig;
import com.hd.fashion.videosong.dpstatus.storyvideo.validation.HttpRequest;
import com.priraro.coders.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AppUtils {

    public static String TAG = "Utils";

    /**
     * Writes to the preferences file named after the package. apply() updates the in-memory copy
     * at once and saves to disk later, so a getString right after sees the new value; any failure
     * is only logged.
     */
    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * Unlike the savers this has no try/catch, so a value stored under the same key with another
     * type throws ClassCastException to the caller.
     */
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).getLong(key, defValue);
    }

    /**
     * The Boolean is unboxed for putBoolean; a null value throws NullPointerException inside the
     * try and is only logged.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * defValue is unboxed and there is no try/catch, so passing null throws NullPointerException
     * to the caller.
     */
    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        return context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * Only the mobile and Wi-Fi network types are queried; the result is true if either is
     * connected or connecting. It is false when the service is missing or any call throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean reVal = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                reVal = ((mobileInfo != null && mobileInfo.isConnectedOrConnecting()) ||
                        (wifiInfo != null && wifiInfo.isConnectedOrConnecting()));
            }
            return reVal;
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return reVal;
    }

    /**
     * Returns null when the font asset cannot be loaded, so callers must check before applying it.
     */
    public static Typeface loadTypeface(Context context){
        Typeface typeface=null;
        try{
            AssetManager am = context.getAssets();
            typeface = Typeface.createFromAsset(am, "shruti.ttf");
        }catch (Exception ex){
            LogUtil.logException(ex);
        }
        return typeface;
    }

    /**
     * Returns a random UUID stored under "device_id". The first call creates and saves it, and
     * later calls read the same value back because apply() updates the in-memory preferences at
     * once. Any exception yields "No DeviceId".
     */
    public static String getDeviceId(Context context) {
        String userId = "No DeviceId";
        try {
            userId = getString(context, "device_id", "");
            if (userId.length() == 0) {
                userId = UUID.randomUUID().toString();
                saveString(context, "device_id", userId);
            }
            if (userId.length() <= 0) {
                userId = "No DeviceId";
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
            userId = "No DeviceId";
        }
        LogUtil.logDebug(TAG, "getUserId:" + userId);
        return userId;
    }

    /**
     * Returns the manifest versionName, or "Undefined" if the package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String version = "Undefined";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return version;
    }

    /**
     * Returns the manifest versionCode, or 0 if the package lookup throws.
     */
    public static int getAppVersionCode(Context context) {
        int version = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return version;
    }

    /**
     * Deletes the file if it exists, then tells the application about the deletion.
     */
    public static void deleteDownloadedFile(Context context, File fdelete) {
        try {
            if (fdelete.exists()) {
                LogUtil.logDebug("removeFromDownload", "exists");
                boolean removed = fdelete.delete();
                if (removed) {
                    LogUtil.logDebug("removeFromDownload", " deleted from download folder");
                }
            } else {
                LogUtil.logDebug("removeFromDownload", " file not exist to delete from download folder");
            }
            // Runs even when the file was absent or delete() returned false, so the listener is
            // told whatever the outcome.
            notifyFileDeleted(context, fdelete);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * Casts the application context to MyApplication; if the app class is different, the
     * ClassCastException is logged and nothing is notified.
     */
    private static void notifyFileDeleted(Context context, File file) {
        try {
            MyApplication app = ((MyApplication) context.getApplicationContext());
            app.onFileDeleted(file);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public static void notifyFileAdded(Context context, File file) {
        try {
            MyApplication app = ((MyApplication) context.getApplicationContext());
            app.onFileAdded(file);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * Returns the absolute path of the save folder, or "" when it neither exists nor can be
     * created in either location. A folder that already exists counts as success without being
     * created.
     */
    public static String getSaveDirectoryPath(final Activity activity, boolean showDialog) {
        String outputDir = "";
        boolean success = false;
        String sysOutputDir = "";

        LogUtil.logDebug(TAG, "canReadWritePermission");

        File SDCARD = Environment.getExternalStorageDirectory();
        sysOutputDir = SDCARD.getAbsolutePath();

        // Prefer the public Pictures folder, fall back to the storage root
        File outputFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Example Studio");
        if (!outputFolder.exists()) {
            success = outputFolder.mkdirs();
            // mkdirs failed under Pictures, so the same folder name is tried under the external
            // storage root.
            if (!success) {
                LogUtil.logDebug("savePicture", outputFolder + " not success");
                outputFolder = new File(sysOutputDir, "Example Studio");
                if (!outputFolder.exists()) {
                    success = outputFolder.mkdirs();
                } else {
                    success = true;
                }
            }
        } else {
            success = true;
        }

        // The dialog is shown only when the caller asked for it and both locations failed.
        boolean showMessage = showDialog;
        if (success) {
            showMessage = false;
            LogUtil.logDebug("savePicture", outputFolder + " is success");

            outputDir = outputFolder.getAbsolutePath();
            LogUtil.logDebug(TAG, "External Storage dirPath: " + outputDir);
        }

        // Explains the storage problem and offers to open this app's system details screen in
        // Settings.
        if (showMessage) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.sdcard_scan_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.btn_sdcard_scan, (dialog, which) -> {
                    openAppSettings(activity, dialog, which);
                });
                builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    dismissDialog(dialog, which);
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Buttons are recoloured after show() because AlertDialog.getButton returns null
                // until the dialog has been shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }

        return outputDir;
    }

    /**
     * Dismisses the dialog first, then opens the system details screen for this package.
     * AppConstants.delayMillis is passed as the request code, so the activity's onActivityResult
     * receives that value back.
     */
    private static void openAppSettings(Activity context, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivityForResult(intent, AppConstants.delayMillis);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }


    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null)
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
    }

    /**
     * Builds the expected name "Video Song Status_<video_id>_<title>.mp4" and resolves the folder
     * as getSaveDirectoryPath does, creating it if absent. It returns the first child whose path
     * contains that name, or null. For example, video_id "12" and title "Song" give "Video Song
     * Status_12_Song.mp4".
     */
    @Nullable
    public static String findExistingVideoPath(VideoSongStatusData singleRowData) {
        try {
            String video_name = "Video Song Status_" + singleRowData.video_id + "_" + singleRowData.title + ".mp4";

            File SDCARD = Environment.getExternalStorageDirectory();
            String sysOutputDir = SDCARD.getAbsolutePath();

            File outputFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Example Studio");
            boolean success;
            if (!outputFolder.exists()) {
                success = outputFolder.mkdirs();
                if (!success) {
                    LogUtil.logDebug("saveVideo", outputFolder + " not success");
                    outputFolder = new File(sysOutputDir, "Example Studio");
                    if (!outputFolder.exists()) {
                        success = outputFolder.mkdirs();
                    } else {
                        success = true;
                    }
                }
            } else {
                success = true;
            }


            if (success && outputFolder.isDirectory()) {
                // A substring match, so any longer path that contains the expected name also
                // counts. If listFiles returns null, the loop throws NullPointerException, which
                // is caught, and the method returns null.
                for (File child : outputFolder.listFiles()) {
                    String childname = child.getAbsolutePath();
                    if (childname.contains(video_name)) {
                        return childname;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return null;
    }

    /**
     * Passes showDialog false so a check never pops up UI. Unlike findExistingVideoPath, it needs
     * a file whose name matches exactly.
     */
    public static boolean isVideoExistInSDCard(Activity context, VideoSongStatusData singleRowData) {
        try {
            String video_name = "Video Song Status_" + singleRowData.video_id + "_" + singleRowData.title + ".mp4";
            File outputFolder = new File(getSaveDirectoryPath(context, false), video_name);

            LogUtil.logDebug("isVideoExistInSDCard", "video_name:" + video_name);
            LogUtil.logDebug("isVideoExistInSDCard", "file:" + outputFolder.getAbsolutePath());

            if (outputFolder.exists()) {
                LogUtil.logDebug("isVideoExistInSDCard", "file exists:" + outputFolder.getAbsolutePath());
                return true;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return false;
    }


    /**
     * Math.random() lies in [0, 1), so min + r*(max-min+1) lies in [min, max+1). Rounding can give
     * max+1, which the cap pulls back to max. For min 6 and max 21: [6, 6.5) rounds to 6 and
     * [20.5, 22) ends as 21, so min gets half the share of a middle value and max one and a half
     * times that share.
     */
    public static int randomInt(int min, int max) {
        // Random value from min to max, capped at max
        int randomNumber = Math.round((float) (min + Math.random() * ((max - min) + 1)));
        if (randomNumber >= max) {
            randomNumber = max;
        }
        return randomNumber;
    }


    /**
     * Joins the trimmed video_ids with commas and then strips every space, including spaces inside
     * an id. For example, ids " 5" and "7 8" give "5,78". An empty list gives "", and a null
     * video_id throws to the caller.
     */
    public static String joinVideoIds(ArrayList<VideoSongStatusData> list) {
        StringBuilder sb = new StringBuilder();
        for (VideoSongStatusData item : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item.video_id.trim());
        }

        String returnedItems = sb.toString().replace(" ", "");
        LogUtil.logDebug("", "" + returnedItems);

        return returnedItems;
    }

    /**
     * Same joining rule as joinVideoIds for plain strings: " a", "b c" gives "a,bc".
     */
    public static String joinItems(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item.trim());
        }

        String returnedItems = sb.toString().replace(" ", "");
        LogUtil.logDebug(TAG, "returnedItems:" + returnedItems);

        return returnedItems;
    }

    /**
     * Returns "null" for a null context, "unknown" for the application context itself, and
     * otherwise the simple class name, for example the activity's class.
     */
    public static String getContextName(Context context) {
        if (context == null) {
            return "null";
        }
        if (context == context.getApplicationContext()) {
            return "unknown";
        }
        return context.getClass().getSimpleName();
    }

    /**
     * Returns the epoch millis of the next daily notification: a day offset based on the stored
     * interval (default 1), at a random local time of day with zero seconds and millis. If
     * anything throws, the return value is AppConstants.periodMillis instead.
     */
    public static long getNextNotificationTime(Context context) {
        int freq = AppUtils.getInt(context, "daily_notification_interval", 1);
        long time = AppConstants.periodMillis;
        try {
            LogUtil.logDebug(TAG, "freq:" + freq);
            Calendar calendar = Calendar.getInstance();

            Date currentDate = calendar.getTime();
            // randomInt(freq, freq+1) covers [freq, freq+2) before rounding and capping: freq
            // comes from [freq, freq+0.5) and freq+1 from the rest. With freq 1, the time lands 2
            // days ahead three times as often as 1 day ahead.
            calendar.add(Calendar.DAY_OF_YEAR, AppUtils.randomInt(freq, freq + 1));

            // The hour is 6 to 21 and the minute 1 to 59, both with the edge weighting described
            // in randomInt. They are set in the default time zone's calendar.
            int nextDateHourRandomNumber = AppUtils.randomInt(6, 21);
            int nextDateMinuteRandomNumber = AppUtils.randomInt(1, 59);

            calendar.set(Calendar.HOUR_OF_DAY, nextDateHourRandomNumber);
            calendar.set(Calendar.MINUTE, nextDateMinuteRandomNumber);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date nextDate = calendar.getTime();

            // The formatted strings are used only for the debug log; the return value comes from
            // nextDate.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.getDefault());
            String strCurrentDate = simpleDateFormat.format(currentDate);
            String strNextDate = simpleDateFormat.format(nextDate);

            LogUtil.logDebug(TAG, strCurrentDate);
            LogUtil.logDebug(TAG, strNextDate);

            time = nextDate.getTime();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return time;
    }

    /**
     * The alarm is started only when enabled is true and both "send_push" and
     * "send_daily_notification" (each defaulting to true) are true; every other combination
     * cancels it. REPEAT_TIME is read only for logging.
     */
    public static void updateNotificationService(boolean enabled, Context context) {
        String lastRepeatedTime = AppUtils.getString(context, "REPEAT_TIME", "N/A");
        LogUtil.logDebug(TAG, "NotificationService previous repeated " + lastRepeatedTime);

        if (enabled) {
            boolean send_push = AppUtils.getBoolean(context, "send_push", true);
            boolean send_daily_notification = AppUtils.getBoolean(context, "send_daily_notification", true);
            if (send_push && send_daily_notification) {
                LogUtil.logDebug(TAG, "NotificationService changeCalLocationService startChangingCalLocationService");
                startAlarm(context);
            } else {
                LogUtil.logDebug(TAG, "NotificationService changeCalLocationService stopChangingCalLocationService");
                stopAlarm(context);
            }
        } else {
            LogUtil.logDebug(TAG, "NotificationService changeCalLocationService stopChangingCalLocationService");
            stopAlarm(context);
        }
    }

    /**
     * Below Android O (API 26) AlarmReceiver schedules the alarm, otherwise MyAlarmReceiver does.
     * stopAlarm uses the same version split, so a cancel reaches the receiver that set the alarm.
     */
    private static void startAlarm(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                new AlarmReceiver().setAlarm(context);
            } else {
                new MyAlarmReceiver().setAlarm(context);
            }
        } catch (Exception e) {
            LogUtil.logDebug(TAG, "NotificationService In Stop Profile " + e.toString());
        }
    }

    private static void stopAlarm(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                new AlarmReceiver().cancelAlarm(context);
            } else {
                new MyAlarmReceiver().cancelAlarm(context);
            }
        } catch (Exception e) {
            LogUtil.logDebug(TAG, "NotificationService In Stop Profile " + e.toString());
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd in the default locale and returns whole days from d1 to
     * d2, negative when d2 is earlier. For example, d2 three days after d1 gives 3. A parse
     * failure returns 0, the same value as equal dates.
     */
    public static int daysBetween(String d1, String d2) {
        int days = 0;
        Date date1 = null;
        Date date2 = null;

        String pattern = "yyyy-MM-dd";

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            date1 = simpleDateFormat.parse(d1);
            date2 = simpleDateFormat.parse(d2);

            if (date1 != null && date2 != null) {
                long diff = date2.getTime() - date1.getTime();

                // 1000*60*60*24 is 86,400,000 ms per day, which fits in an int. The long division
                // truncates toward zero, so a partial day is dropped.
                days = (int) (diff / (1000 * 60 * 60 * 24));
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }

        return days;
    }

    /**
     * Returns endTime minus startTime after parsing both as longs. For example, "1000" and "4500"
     * give 3500. The result is 0 when either string is null or empty or does not parse.
     */
    public static long parseLongDifference(String startTime, String endTime) {
        long timeInMillis = 0;
        if (startTime != null && startTime.length() != 0) {
            if (endTime != null && endTime.length() != 0) {
                try {
                    long sTime = Long.parseLong(startTime);
                    long eTime = Long.parseLong(endTime);
                    timeInMillis = eTime - sTime;
                } catch (Exception ex) {
                    LogUtil.logException(ex);
                }
            }
        }
        return timeInMillis;
    }

    /**
     * Parses with the source pattern and formats with the target pattern, both in the default
     * locale. For example, "yyyy-MM-dd" to "dd/MM/yyyy" reorders the fields. Returns "" if parsing
     * fails; an invalid source pattern throws from the constructor, which is outside the try.
     */
    public static String convertDateFormat(String sourceDateStr, String strSourcePattern, String strTargetPattern) {
        String result = "";
        SimpleDateFormat df = new SimpleDateFormat(strSourcePattern, Locale.getDefault());
        try {
            Date date_obj = df.parse(sourceDateStr);
            SimpleDateFormat sdf = new SimpleDateFormat(strTargetPattern, Locale.getDefault());
            result = sdf.format(date_obj);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return result;
    }

    /**
     * Formats the instant in the default locale and time zone. An invalid pattern throws
     * IllegalArgumentException from the SimpleDateFormat constructor, which sits outside the try.
     */
    public static String formatDate(long timeInMillis, String strPattern) {
        String strFormatedDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(strPattern, Locale.getDefault());
        try {
            Date date = new Date(timeInMillis);
            strFormatedDate = sdf.format(date);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return strFormatedDate;
    }

    /**
     * True when PackageManager returns info for the name; only NameNotFoundException is caught, so
     * other exceptions reach the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Sets the user agent from the stored "USER_AGENT", a timeout of 60000 and redirect following,
     * then adds headers whose names come from AdConfig. The token header is sent only when
     * isContentType is true and a non-empty "token" is stored; the other four headers are always
     * added. getDeviceId may create and save the device id on first use.
     */
    public static void configureRequest(Activity context, HttpRequest request, boolean isContentType) {
        try {
            AdConfig adConfig = new AdConfig();

            request.setUserAgent(AppUtils.getString(context, "USER_AGENT", ""));
            request.setTimeout(60000);
            request.setFollowRedirects(true);

            if (isContentType) {
                if (AppUtils.getString(context, "token", "").length() > 0) {
                    request.addHeader(adConfig.tokenKey(), AppUtils.getString(context, "token", ""));
                }
            }
            request.addHeader(adConfig.extraHeaderKey(), adConfig.extraHeaderValue());

            request.addHeader(adConfig.packageNameKey(), context.getPackageName());
            request.addHeader(adConfig.deviceIdKey(), AppUtils.getDeviceId(context));
            request.addHeader(adConfig.flagKey(), "1");

        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * Splits on '/' or '\', takes the last segment and splits it on dots. If there is at least one
     * dot, it rejoins every piece but the last with dots and appends "." plus the last piece. For
     * example, "dir/sub/b.tar.gz" gives pieces b, tar, gz, so Name is "b.tar" and the result is
     * "b.tar.gz". A segment with no dot gives "".
     */
    public static String getFileName(String url) {
        String Filename = "";
        String[] filesegments = url.split("[\\\\/]");
        int CountParts = filesegments.length;
        System.out.println("Path Contents Length: " + CountParts);
        for (int i = 0; i < filesegments.length; i++) {
            System.out.println("Path " + i + ": " + filesegments[i]);
        }
        // String.split drops trailing empty strings, so "dir/b/" yields last segment "b".
        // ".hidden" splits to "" and "hidden", which gives ".hidden".
        String[] filename = filesegments[CountParts - 1].split("\\.");
        if (filename.length > 1) {
            int CountName = filename.length;
            System.out.println("Last Part Length: " + CountName);
            String Name = "";

            for (int i = 0; i < CountName; i++) {
                System.out.println("Last Part " + i + ": " + filename[i]);

                if (i < filename.length - 1) {
                    Name += filename[i];

                    // A dot goes only between kept pieces: with 3 pieces, one dot is added after
                    // index 0 and none after index 1.
                    if (i < CountName - 2) {
                        Name += ".";
                    }
                }
            }
            String Extension = filename[CountName - 1];
            Filename = Name + "." + Extension;

            LogUtil.logDebug(TAG, "Name: " + Name);
            LogUtil.logDebug(TAG, "Extension: " + Extension);
            LogUtil.logDebug(TAG, "Filename: " + Filename);
        }
        return Filename;
    }

    /**
     * Uses the same parse as getFileName but returns only the last dot-separated piece:
     * "dir/sub/b.tar.gz" gives "gz", and a name with no dot gives "".
     */
    public static String getFileExtension(String url) {
        String extension = "";
        String Name = "";
        String[] filesegments = url.split("[\\\\/]");
        int CountParts = filesegments.length;
        System.out.println("Path Contents Length: " + CountParts);
        for (int i = 0; i < filesegments.length; i++) {
            System.out.println("Path " + i + ": " + filesegments[i]);
        }
        String[] filename = filesegments[CountParts - 1].split("\\.");
        if (filename.length > 1) {
            int CountName = filename.length;
            System.out.println("Last Part Length: " + CountName);


            for (int i = 0; i < CountName; i++) {
                System.out.println("Last Part " + i + ": " + filename[i]);

                if (i < filename.length - 1) {
                    Name += filename[i];

                    if (i < CountName - 2) {
                        Name += ".";
                    }
                }
            }
            extension = filename[CountName - 1];
            String Filename = Name + "." + extension;

            LogUtil.logDebug(TAG, "Name: " + Name);
            LogUtil.logDebug(TAG, "Extension: " + extension);
            LogUtil.logDebug(TAG, "Filename: " + Filename);
        }
        return extension;

    }
}
