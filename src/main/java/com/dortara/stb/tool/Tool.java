/*
 * Static helpers for an Android TV client: date and time formatting and comparison, number
 * padding, unit conversion, network checks, resource lookups and small SharedPreferences stores.
 * Several date checks compare against the application's shared current-date string, so that field
 * must already be set in yyyy-MM-dd form before they give meaningful results. Stored settings are
 * split across three preference files: one for login values, one for a single server entry, and
 * the shared settings file for mode, tip, ignored version and keyed server entries. Other helpers
 * read or fill static state on the application: the cached full-size bitmap and the switch table
 * loaded from assets.
 */
package com.dortara.stb.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.DateModel;
import com.dortara.stb.model.EpgDate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Tool {

    private static final String TAG = "Tool";

    /**
     * Keeps the first occurrence of each element in its original order, comparing with equals
     * through contains, so the cost grows with the square of the size; a null or empty input
     * yields null rather than an empty list.
     */
    public static ArrayList<EpgDate> withoutDuplicates(ArrayList<EpgDate> list) {
        if (isListEmpty(list)) {
            return null;
        } else {
            ArrayList<EpgDate> l = new ArrayList<>();
            for (EpgDate item : list) {
                if (!l.contains(item)) {
                    l.add(item);
                }
            }
            return l;
        }

    }

    /**
     * check whether the string is empty
     *
     * @param s The string to be processed
     * @return If the string is null or "" or "null", return true, otherwise false
     */
    public static boolean isEmpty(String s) {
        // Besides null and "", the literal four-letter text "null" counts as empty, which covers
        // values that were stringified from a null.
        if (TextUtils.isEmpty(s) || "null".equals(s))
            return true;
        return false;
    }

    /**
     * check whether the ArrayList is empty
     *
     * @param list ArrayList to be processed
     * @return If the ArrayList is null or the size is 0, return true, otherwise false
     */
    public static <T> boolean isListEmpty(List<T> list) {
        if (list == null || list.size() <= 0)
            return true;
        return false;
    }


    /**
     * check whether the ArrayList is empty
     *
     * @param list ArrayList to be processed
     * @return If the ArrayList is null or the size is 0 or not larger than position, return true, otherwise false
     */
    public static <T> boolean isListEmpty(List<T> list , int position) {
        // True when position is not below the size, so it guards an index lookup; a negative
        // position on a non-empty list still returns false.
        if (list == null || list.size() <= 0 || list.size() <= position)
            return true;
        return false;
    }

    public static String getDateNow() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    public static String getDateNow2() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sf.format(d);
    }


    // remove next day
    public static String smallerThanNow(String str) {
        try {
            int a = Integer.parseInt(str.replace("-", ""));
            int b = Integer.parseInt(MujiTVApplication.dateNow.replace("-", ""));
            if (a <= b)
                return str;
        } catch (Exception e) {
            LogUtil.e(TAG, "smallerThanNow error: " + e.getMessage());
        }
        return "";
    }


    // remove past day
    public static String biggerThanNow(String str) {
        // Same eight-digit comparison as smallerThanNow, but strictly greater, so today itself is
        // rejected and only later days are returned.
        try {
            int a = Integer.parseInt(str.replace("-", ""));
            int b = Integer.parseInt(MujiTVApplication.dateNow.replace("-", ""));
            LogUtil.i(TAG, a + "=" + b);
            if (a > b)
                return str;
        } catch (Exception e) {
            LogUtil.e(TAG, "biggerThanNow error: " + e.getMessage());
        }
        return "";
    }

    /**
     * Pads to three digits: "7" becomes "007" and "1234" stays "1234"; text that does not parse
     * falls back to 1, giving "001", the same as null or empty input.
     */
    public static String formatNumeber(String str) {
        if (!TextUtils.isEmpty(str)) {
            int number = 1;
            try {
                number = Integer.parseInt(str);
            } catch (Exception e) {
            }
            return String.format("%03d", number);
        } else {
            return "001";
        }
    }

    /**
     * Returns 0 for null or unparsable input, so callers cannot tell a real 0 from a failure.
     */
    public static int string2Int(String str){
        int i = 0;
        try {
            i = Integer.parseInt(str);
        }catch (Exception e){

        }
        return i;
    }

    /**
     * Input is epoch seconds, multiplied to milliseconds; the result is wall-clock time in the
     * device zone, not a duration.
     */
    public static String getHHMMSS(long seconds) {
        Date d = new Date(seconds * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        return sf.format(d);
    }

    public static String getHHMM() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        return sf.format(d);
    }

    /**
     * time is epoch seconds; the result is the number of seconds from that instant to the coming
     * local midnight, found by moving the calendar to tomorrow and zeroing every smaller field.
     */
    public static long now2Tom(long time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);//当前日期加1，获取明天的日期
        c.set(Calendar.HOUR_OF_DAY, 0); //时
        c.set(Calendar.MINUTE, 0);      //分
        c.set(Calendar.SECOND, 0);      //秒
        c.set(Calendar.MILLISECOND, 0); //毫秒
        LogUtil.e(TAG, "now: " + time + " c.getTimeInMillis(): " + c.getTimeInMillis() / 1000);
        return c.getTimeInMillis() / 1000 - time;
    }


    /**
     * Characters 11 to 15 of a trimmed "yyyy-MM-dd HH:mm..." string are the HH:mm part; shorter
     * input throws inside the try and yields "".
     */
    public static String getNowTime(String str) {
        try {
            //format is yyyy-mm-dd HH:mm
            return str.trim().substring(11, 16);
        } catch (Exception e) {
            LogUtil.e(TAG, "getNowTime error: " + e.getMessage());
        }
        return "";
    }

    /**
     * Pattern "s" gives the seconds field of the current minute, 0 to 59, without padding.
     */
    public static int getNowSecond() {
        try {
            String time = new SimpleDateFormat(
                    "s").format(new Date());
            return Integer.valueOf(time);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Integer division drops partial seconds, so anything below 1000 ms or negative gives zeros;
     * for example 3725000 ms is 3725 s, which is 62 minutes, giving hour 1, minute 2, second 5 and
     * "01:02:05"; hours are not capped at 24.
     */
    public static String formatMillisecond(long millisecond) {
        long second = millisecond / 1000;
        if (second <= 0) {
            return "00:00:00";
        }
        long minute=second/60;
        long hour = minute/ 60;
        minute=minute%60;
        second=second%60;
        return String.format("%02d:%02d:%02d", hour,minute,second);
    }

    /**
     * converts device specific pixels to density independent pixels.
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: at density 1.5, 100 px gives 66.67 +
        // 0.5 and truncates to 67.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * converts device independent pixels to specific pixels.
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding trick in the other direction: 10 dp at density 1.5 gives 15.5, which
        // truncates to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * check the network states
     *
     * @param context
     * @return boolean is network connect
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Reports availability of the active network rather than whether it is connected;
                // a null context or no active network gives false.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        // 1 is the fallback returned when the package lookup fails.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    /**
     * the network states
     *
     * @param context
     * @return -1 no network，0 WIFI，1 ethernet
     */
    public static int getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected Wi-Fi or Ethernet network is classified; any other connected type such
        // as mobile also yields -1.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 0;
            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * get the string in String.xml
     *
     * @param id string id in String.xml
     * @return The string in String.xml
     */
    public static String getString(int id) {
        return MujiTVApplication.getInstance().getString(id);
    }

    /**
     * get the color in colors.xml
     *
     * @param id id color in colors.xml
     * @return The color in colors.xml
     */
    public static int getColor(int id) {
        return MujiTVApplication.getInstance().getResources().getColor(id);
    }

    /**
     * Returns a pixel size rounded by the resource system, not the raw dimension value; the
     * overload below uses the application context instead of a caller-supplied one.
     */
    public static int getDimension(Context con, int id) {
        return con.getResources().getDimensionPixelSize(id);
    }

    public static int getDimension(int id) {
        return MujiTVApplication.getInstance().getResources().getDimensionPixelSize(id);
    }


    public static String dayForWeek(String pTime) throws Exception {
        // Calendar.DAY_OF_WEEK runs 1 for Sunday through 7 for Saturday, so subtracting 1 indexes
        // this Sunday-first array.
        String[] week = new String[]{"日", "月", "火", "水", "木", "金", "土"};
        // Only exactly ten-character input is parsed; anything else is returned unchanged, while a
        // ten-character string that fails to parse throws to the caller.
        if (!TextUtils.isEmpty(pTime) && pTime.length() == 10) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(pTime));
            // Result is the weekday label, two spaces, then the MM-dd part of the input.
            pTime = week[c.get(Calendar.DAY_OF_WEEK) - 1] + "  " + pTime.substring(5,10);
        }
        return pTime;
    }

    /**
     * Same weekday lookup as dayForWeek but split into a model with month and day joined by a
     * slash; on bad input or a parse error the model comes back with its fields never set.
     */
    public static DateModel dayForWeek2(String pTime)  {
        DateModel dateModel = new DateModel();
        try {
            String[] week = new String[]{"日", "月", "火", "水", "木", "金", "土"};
            if (!TextUtils.isEmpty(pTime) && pTime.length() == 10) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(format.parse(pTime));
                dateModel.setWeekday(week[c.get(Calendar.DAY_OF_WEEK) - 1]);
                dateModel.setMonthDay(pTime.substring(5,10).replace("-","/"));
            }
        }catch (Exception e){

        }
        return dateModel;
    }

    public static String dayForWeek3(String pTime) throws Exception {
        String[] week = new String[]{"日", "月", "火", "水", "木", "金", "土"};
        if (!TextUtils.isEmpty(pTime) && pTime.length() == 10) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(pTime));
            // Returns only the weekday label; non-ten-character input comes back as it was.
            pTime = week[c.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return pTime;
    }

    public static boolean isKitKatToLollipop(){
        // Matches API levels 19, 20 and 21 exactly; LOLLIPOP_MR1 and later are excluded.
        if(Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT || Build.VERSION_CODES.KITKAT_WATCH == Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT){
            return true;
        }
        return false;
    }

    public static String getContactId(){
        // Falls back to the fixed id "2" when no contract has been loaded.
        if(MujiTVApplication.contract !=null){
            return MujiTVApplication.contract.getContractId();
        }else{
            return "2";
        }
    }

    public static boolean isVaild(String endDate){

        try {
            // The first eight digits after stripping dashes are used, so an end date with a
            // trailing time part still works; an end date equal to today counts as valid, and any
            // exception, including a null or short input, returns false.
            String mEndDate = endDate.replace("-","").substring(0,8);
            String mNow = MujiTVApplication.dateNow.replace("-","");
            LogUtil.i(TAG,"endDate: " + mEndDate +" now: " + mNow);
            long endDateLong = Long.parseLong(mEndDate);
            long nowLong = Long.parseLong(mNow);
            if(endDateLong >= nowLong){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){

        }

        return false;
    }

    public static int contractLeftDay(String endDate) {
        // Unlike isVaild there is no try here, so a null end date or one shorter than eight digits
        // after stripping dashes throws to the caller.
        String mEndDate = endDate.replace("-", "").substring(0, 8);
        String mNow = MujiTVApplication.dateNow.replace("-", "");
        LogUtil.i(TAG, "endDate: " + mEndDate + " now: " + mNow);
        // Passing the end date first makes the count positive while the contract is still running
        // and negative after it has ended.
        return tianshu(mEndDate, mNow);
    }

    /**
     * method desc：The number of days between two dates, the format is"20161129"
     */
    public static int tianshu(String startdate, String enddate) {
        int day = 0;
        try {
            SimpleDateFormat myFormatter = new SimpleDateFormat(
                    "yyyyMMdd");
            // Days without clock changes: in the local zone a spring-forward day has 23 hours.
            myFormatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            Date d1 = myFormatter.parse(startdate);
            Date d2 = myFormatter.parse(enddate);
            // Subtracts the second date from the first and divides by a day in milliseconds;
            // because both parse at UTC midnight the division is exact, so two dates a week apart
            // give 7; any parse failure leaves 0.
            day = (int) ((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000));
        } catch (Exception e) {
            LogUtil.e(TAG, "tianshu Exception.");
        }
        return day;
    }

    public static void saveUserInfo(Context context, String userName, String pwd){
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userName", userName);
        editor.putString("pwd", pwd);
        // commit writes synchronously and its success flag is ignored; both values are read back
        // by getUserName and getUserPwd with "" as the default.
        editor.commit();
    }

    public static void clearUserInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Clearing the whole file also drops any other keys stored under this preference name.
        sp.edit().clear().commit();
    }

    public static String getUserName(Context context){
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String userName = sp.getString("userName", "");
        return userName;
    }

    public static String getUserPwd(Context context){
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String pwd = sp.getString("pwd", "");
        return pwd;
    }

    public static ArrayList<String> array2List(String[] a) {
        // Null or zero-length arrays give null, matching withoutDuplicates rather than returning
        // an empty list.
        if (a == null || a.length == 0)
            return null;
        ArrayList<String> list = new ArrayList<String>(a.length);
        for (String str : a) {
            list.add(str);
        }
        return list;
    }


    public static void saveMode2Sp(Context con, int mode) {
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG,
                Context.MODE_PRIVATE);
        sp.edit().putInt("mode", mode).commit();
    }

    public static int getMode(Context con) {
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG,
                Context.MODE_PRIVATE);
        // 0 is the default when no mode has been saved.
        return sp.getInt("mode", 0);
    }

    public static void saveTip2Sp(Context con, int flag) {
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG,
                Context.MODE_PRIVATE);
        sp.edit().putInt("tip", flag).commit();
    }

    public static int getTip(Context con) {
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG,
                Context.MODE_PRIVATE);
        return sp.getInt("tip", 0);
    }

    /**
     * Writes into the shared settings file under a caller-chosen key; the one-argument saveServer
     * below instead uses a separate file and a fixed key, so the two do not see each other's
     * values.
     */
    public static void saveServer(Context con, String key, String value){
        LogUtil.i("0526", "saveServer->" + key + "+" + value);
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG,
                Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getServer(Context con, String key){
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG,
                Context.MODE_PRIVATE);
        // Returns "" for a key that was never saved.
        String result = sp.getString(key, "");
        LogUtil.i("0526", "getServer->" + key + "+" + result);
        return result;
    }

    public static Bitmap getBitmap() {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, halving memory for this full-size
            // image at the cost of alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap cpBitmap = MujiTVApplication.theBitmap;
            // A cached bitmap is reused only while it has not been recycled; otherwise the file is
            // decoded again and the result replaces the cached one, even when decoding yields
            // null.
            if (cpBitmap !=null && !cpBitmap.isRecycled()) {
                LogUtil.i("0919", "the full-bitmap from Memory");
                return cpBitmap;
            }

            LogUtil.i("0919", "the full-bitmap from decodeFile");
            MujiTVApplication.theBitmap = BitmapFactory.decodeFile(MujiTVApplication.episodeImgPath, opts);
            return MujiTVApplication.theBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
        }
        return null;
    }


    public static String dayForWeekNotError(String pTime) {
        // Weekday labels come from a resource array that must hold at least seven entries in
        // Sunday-first order; any failure is swallowed and the input is returned as it was.
        String[] week = MujiTVApplication.getInstance().getResources().getStringArray(R.array.week);
        try {
            if (!TextUtils.isEmpty(pTime) && pTime.length() == 10) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(format.parse(pTime));
                pTime = week[c.get(Calendar.DAY_OF_WEEK) - 1] + "  " + pTime.substring(5,10);
            }
        } catch (Exception e) {
        }
        return pTime;
    }

    /**
     * Takes epoch seconds like getHHMMss, whereas getDate further down takes milliseconds.
     */
    public static String getYMD(long seconds) {
        Date d = new Date(seconds * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    public static String getHHMMss(long seconds) {
        Date d = new Date(seconds * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        return sf.format(d);
    }


    public static long strDate2Long(String pTime) {
        long millionSeconds = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Despite the variable name the result is epoch seconds, with 0 returned on a parse
            // failure.
            millionSeconds = sdf.parse(pTime).getTime() / 1000;
        } catch (Exception e) {
            LogUtil.e(TAG,"strDate2Long error->" + e.getMessage());
        }
        return millionSeconds;
    }

    public static String formatTimeShiftNum(String source) {
        LogUtil.i("0517","formatTimeShiftNum->" + source);
        String data = "00:00:00";
        try {
            char[] ch = source.toCharArray();
            // Splits the first six characters into pairs, so "123456" becomes "12:34:56"; input
            // shorter than six throws before the assignment and the default "00:00:00" is kept,
            // while extra characters are ignored.
            data = "" + ch[0] + ch[1] + ":" + ch[2] + ch[3] + ":" + ch[4] + ch[5];
        } catch (Exception e) {

        }
        return data;
    }

    public static String formatSixNumeber(String str) {
        if (!TextUtils.isEmpty(str)) {
            int leng = str.length();
            StringBuilder bu = new StringBuilder();
            // Pads to six digits by inserting zeros at fixed places: "5" gives "050000", "12"
            // gives "120000", "123" gives "120300", "1234" gives "123400" and "12345" gives
            // "123405"; lengths above six match no case and yield an empty string.
            switch (leng) {
                case 1:
                    bu.append("0");
                    bu.append(str);
                    bu.append("0");
                    bu.append("0");
                    bu.append("0");
                    bu.append("0");
                    break;
                case 2:
                    bu.append(str);
                    bu.append("0");
                    bu.append("0");
                    bu.append("0");
                    bu.append("0");
                    break;
                case 3:
                    bu.append(str.substring(0, 2));
                    bu.append("0");
                    bu.append(str.substring(2, 3));
                    bu.append("0");
                    bu.append("0");
                    break;
                case 4:
                    bu.append(str);
                    bu.append("0");
                    bu.append("0");
                    break;
                case 5:
                    bu.append(str.substring(0, 4));
                    bu.append("0");
                    bu.append(str.substring(4, 5));
                    break;
                case 6:
                    bu.append(str);
                    break;
            }
            return bu.toString();
        } else {
            return "000000";
        }
    }

    public static void getSwitchTable(Context con) {
        // Cleared first so each call rebuilds the table from the asset rather than merging into
        // old entries.
        MujiTVApplication.switchTable.clear();
        try {
            InputStreamReader inputReader = new InputStreamReader(con.getResources().getAssets().open("switchT.txt"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    // Each non-empty line must be key=value; a line without "=" throws, and since
                    // the catch surrounds the whole loop it stops loading all remaining lines,
                    // while text after a second "=" is dropped.
                    String[] s = line.split("=");
                    MujiTVApplication.switchTable.put(s[0], s[1]);
                }
            }
            bufReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(time);
        return sdf.format(dt);
    }

    /**
     * Joins a yyyy-MM-dd day with an HH:mm time and appends zero seconds; the result is
     * milliseconds, unlike strDate2Long which returns seconds, and 0 on failure.
     */
    public static long getRealTime(String nowDate, String time) {
        long realTime = 0;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dt = null;
            dt = sf.parse(nowDate + " " + time + ":00");
            realTime = dt.getTime();
        } catch (Exception e) {
            LogUtil.i("0226", "getRealTime->" + e.getMessage());
        }
        return realTime;
    }

    public static void saveServer(Context context, String server) {
        SharedPreferences sp = context.getSharedPreferences("Server", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("server_name", server);
        editor.commit();
    }

    public static String getServer(Context context){
        SharedPreferences sp = context.getSharedPreferences("Server", Context.MODE_PRIVATE);
        // When nothing has been saved the built-in default endpoint is returned instead of "".
        return sp.getString("server_name", "https://epg-server.example/api/");
    }

    public static void saveIgnoreVer(Context con, int version){
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("ignore_version", version);
        edit.commit();
    }

    public static int getIgnoreVer(Context con){
        SharedPreferences sp = con.getSharedPreferences(Constants.SETTING_CONFIG, Context.MODE_PRIVATE);
        // 0 is the default when no version has been marked as ignored.
        return sp.getInt("ignore_version", 0);
    }

}
