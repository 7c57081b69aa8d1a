/*
 * Static helpers for an Android SDK: device and app identifiers, saved account rows, parsing a
 * bundled XML config, request signing, input checks, resolving URIs to files and small UI tasks.
 * Identifier readers return an empty string when a permission is missing or a read fails, though
 * some can pass on a null from the platform. gameInfoExist copies config values into UserParam's
 * static setters, and getOaid later reads the toutiao flag stored there, so the config must be
 * parsed first for that branch to run. Content URIs become files either through the media DATA
 * column or by copying the stream into the cache directory. The one field is a weakly held
 * Activity shared through setActivity and getActivity.
 */
package com.pridanix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.meituan.android.walle.WalleChannelReader;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.widget.LoadingDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All methods are static; the only state kept between calls is the weak Activity reference
 * declared at the end.
 */
public class SdkUtils {

    /**
     * Copies the stream into a file named fileName directly inside the app cache directory and
     * returns that file, or null when the stream is null. The caller owns the input stream and
     * must close it, since this method only closes the output.
     */
    private static File writeStreamToCache(Context context, InputStream is, String fileName) throws IOException {
        if (is == null) {
            return null;
        }
        byte[] buffer = new byte[8192];
        // Both paths are made canonical so that a name such as "../x" or "a/b" resolves outside
        // the cache directory, or into a subfolder of it, and is rejected. An empty name resolves
        // to the cache directory itself, whose parent is not the cache directory, so it is
        // rejected too.
        File cacheDir = context.getCacheDir().getCanonicalFile();
        File dest = new File(cacheDir, fileName).getCanonicalFile();
        if (!cacheDir.equals(dest.getParentFile())) {
            throw new IOException("Invalid file name: " + fileName);
        }
        // Any earlier copy with the same name is removed, so the result holds only this stream's
        // bytes.
        if (dest.exists()) {
            dest.delete();
        }
        OutputStream fos = new FileOutputStream(dest);
        try {
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dest;
    }

    /**
     * Resolves a content URI to a File, trying the media DATA path first and falling back to a
     * cache copy named after DISPLAY_NAME. A null URI or a null cursor gives null.
     */
    private static File getPathFromContentUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String fileName = "";
        File file = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            String data = "";
            // The result of moveToFirst is not checked; on an empty cursor the getString calls
            // throw, the catches swallow it, and data and fileName keep their defaults.
            cursor.moveToFirst();
            try {
                // 通过content provider创建的文件，获取路径失败
                int pathColumnIndex = cursor.getColumnIndex(filePathColumn[0]);
                data = cursor.getString(pathColumnIndex);
            } catch (Exception e) {
            }
            // The display name is read separately so a missing DATA column does not stop it from
            // being used as the cache file name.
            try {
                int nameColumnIndex = cursor.getColumnIndex(filePathColumn[1]);
                fileName = cursor.getString(nameColumnIndex);
            } catch (Exception e) {
            }
            cursor.close();
            if (!TextUtils.isEmpty(data)) {
                file = new File(data);
            }
            if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(data)) {
                data = getPathFromInputStreamUri(context, uri, fileName);
            }

            if (!TextUtils.isEmpty(data)) {
                file = new File(data);
            }
        }
        return file;
    }

    /**
     * 产生随机数
     *
     * @param isRanLetter true是纯数字， false是字母和数字的混合（字母+数字）
     * @param n           产生位数 条件n>=2
     */
    public static String createRandom(boolean isRanLetter, int n) {
        // Builds an n-character string, digits only when isRanLetter is true, otherwise digits
        // plus lowercase letters without 'l'. The whole string is redrawn until it holds at least
        // two digits, so n must be at least 2 for the loop to end.
        String val = "";
        String base = "";
        if (isRanLetter) {
            base = "1234567890";
        } else {
            base = "1234567890abcdefghijkmnopqrstuvwxyz";
        }
        // len is 10 for digits only and 35 for the mixed set, which is 10 digits plus 25 letters.
        int len = base.length();
        boolean flag = false;
        do {
            val = "";
            int letterNum = 0;
            /**取出字符串位数*/
            for (int i = 0; i < n; i++) {
                // Math.random() is in [0,1), so the floor lies in 0..len-1; with len 35, a draw of
                // 0.999 gives 34.97 and index 34, the last letter 'z'.
                double dblr = Math.random() * len;
                int r = (int) Math.floor(dblr);
                char c = base.charAt(r);
                // letterNum counts digits, not letters, and that count decides whether the string
                // is kept.
                if ('0' <= c && c <= '9') {
                    letterNum++;
                }
                val += base.substring(r, r + 1);
            }
            /** 验证的条件就是数字位数不少于2 */
            if (letterNum >= 2) {
                flag = false;
            } else {
                flag = true;
            }
        } while (flag);
        return val;
    }

    /***
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Multiplies by the display density and truncates toward zero: 10dp at density 3.0 gives
        // 30, while 1dp at density 1.5 gives 1.5 and returns 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Parses the asset whalegame_config.xml and pushes each known tag's trimmed text into
     * UserParam. Returns true once the whole document has been read, even if no known tag
     * appeared, and false on any exception. Values stored before a failure stay set.
     */
    public static boolean gameInfoExist(Context context) {
        AssetManager am = context.getAssets();
        if (am == null)
            return false;

        InputStream inputStream = null;
        try {
            // AssetManager.open throws when the asset is absent, so that case reaches the catch
            // below rather than the null check.
            inputStream = am.open("whalegame_config.xml");
            if (inputStream == null) {
                LogUtil.e("PridaNix", "whalegame_config.xml文件不存在");
                return false;
            }

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = parserFactory.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int eventCode = pullParser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // nextText consumes the element's text and moves to its end tag, so the
                        // following next() continues after the element.
                        if (pullParser.getName().equals("productcode")) {
                            UserParam.setProductCode(pullParser.nextText().trim());
                        }
                        if (pullParser.getName().equals("game")) {
                            UserParam.setGame(pullParser.nextText().trim());
                        }
                        if (pullParser.getName().equals("toutiao")) {
                            // The toutiao, ttappid, gdt and isHW values go through
                            // Integer.parseInt. Text such as "yes" throws NumberFormatException,
                            // which ends parsing with false.
                            UserParam.setToutiao(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (pullParser.getName().equals("ttappname")) {
                            UserParam.setTtAppname(pullParser.nextText().trim());
                        }
                        if (pullParser.getName().equals("ttappid")) {
                            UserParam.setTtAppid(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (pullParser.getName().equals("gdt")) {
                            UserParam.setGdt(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (pullParser.getName().equals("UserActionSetID")) {
                            UserParam.setGdtSourceId(pullParser.nextText().trim());
                        }
                        if (pullParser.getName().equals("GdtSecretKey")) {
                            UserParam.setGdtKey(pullParser.nextText().trim());
                        }
                        if (pullParser.getName().equals("isHW")) {
                            UserParam.setHw(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = pullParser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            LogUtil.e("PridaNix", e.getLocalizedMessage(), e);
            LogUtil.e("PridaNix", "acmeplay_config.xml文件Exception错误");
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
            }
            return false;
        }
        return true;
    }

    /**
     * Reads every saved account row into AccountInfo objects, newest first by the time column.
     * Each call opens its own helper and database and closes the cursor and database before
     * returning.
     */
    public static ArrayList<AccountInfo> getAccountList(Activity mActivity) {
        ArrayList<AccountInfo> mAccountList = new ArrayList<AccountInfo>();
        AccountDbHelper accountDbHelper = new AccountDbHelper(mActivity);
        SQLiteDatabase accountDb = accountDbHelper.getReadableDatabase();
        //将数据按照时间降序排列
        String sql = "select uid,username,token,nickname,password,id from account_table order by time desc";
        // Columns are read by position, so the order uid, username, token, nickname, password, id
        // in the select must match the getString indexes 0 to 5.
        Cursor c = accountDb.rawQuery(sql, null);

        AccountInfo accountInfo;
        while (c.moveToNext()) {
            accountInfo = new AccountInfo();
            accountInfo.uid = c.getString(0);
            accountInfo.userName = c.getString(1);
            accountInfo.token = c.getString(2);
            accountInfo.nickName = c.getString(3);
            accountInfo.password = c.getString(4);
            accountInfo.id = c.getString(5);
            mAccountList.add(accountInfo);

        }
        c.close();
        accountDb.close();
        return mAccountList;
    }

    /**
     * Returns null before setActivity has run or after the stored Activity has been garbage
     * collected.
     */
    public static Activity getActivity() {
        return activity == null ? null : activity.get();
    }

    /**
     * Returns the agree column of the account row with the given id, or -1 when no row matches.
     */
    public static int getAgree(Activity mActivity, String id) {
        AccountDbHelper accountDbHelper = new AccountDbHelper(mActivity);
        int agree = -1;
        String sql = "select agree from account_table where id=?";
        SQLiteDatabase accountDb = accountDbHelper.getReadableDatabase();
        Cursor c = accountDb.rawQuery(sql, new String[]{String.valueOf(id)});
        // If several rows share the id, the last row the cursor returns wins.
        while (c.moveToNext()) {
            agree = c.getInt(0);
        }
        c.close();
        accountDb.close();
        return agree;
    }

    /**
     * androidID
     */
    public static String getAndroidid(Context mContext) {
        // Reads ANDROID_ID through Settings.System; the result can be null when the setting has no
        // value.
        return Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * 获取应用名称
     */
    public static String getAppname(Activity mActivity) {
        // Looks up the application's label through the package manager and returns an empty string
        // if the lookup throws.
        String appName = "";
        String packageName = mActivity.getApplication().getPackageName();
        PackageManager pm = mActivity.getApplication().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Base64编码
     */
    public static String getBase64(String str) {
        String result = "";
        // Null or empty input gives an empty string. Otherwise the platform-charset bytes are
        // encoded with NO_WRAP, which adds no line breaks; "ab" becomes "YWI=".
        if (str != null && !str.equals("")) {

            try {
                result = new String(Base64.encode(str.getBytes(),
                        Base64.NO_WRAP));
            } catch (Exception e) {
                System.out.println("toURLDecoded error:" + str + "," + e);
            }
        }
        return result;
    }

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {
        // The channel reader is called twice, once to test for null and once for the value; a null
        // channel becomes an empty string.
        if (WalleChannelReader.getChannel(context) != null) {
            return WalleChannelReader.getChannel(context);
        } else {
            return "";
        }
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {

        return Build.MODEL;
    }

    /**
     * 获取android版本
     */
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }


    public static File getFileFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        File file;
        // Switching on a String throws NullPointerException when the URI has no scheme, so callers
        // need a URI with a scheme. file URIs use their path as is, content URIs are resolved
        // through the content resolver, and any other scheme gives null.
        switch (uri.getScheme()) {
            case "file":
                file = new File(uri.getPath());
                break;
            case "content":
                file = getPathFromContentUri(uri, context);
                break;
            default:
                file = null;
                break;
        }
        return file;
    }

    /**
     * 获取Iccid
     */
    public static String getIccid(Context mContext) {
        String simSerialNumber = "";
        // From API 23, a missing READ_PHONE_STATE grant returns the empty string at once. On older
        // versions the permission check is skipped here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return simSerialNumber;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The platform can return null here; that null is returned unchanged, unlike in
            // getImei.
            simSerialNumber = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return simSerialNumber;
    }

    /**
     * 获取Imei
     */
    public static String getImei(Context mContext) {
        String imei = "";
        // Same permission gate as getIccid, with log lines for each branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("PridaNix", "version >= 23--111111111111");
            int permission = mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.e("PridaNix", "version >= 23--checkSelfPermission---READ_PHONE_STATE----无权限");
                return imei;
            }
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        // Null, empty and an all-zero 15-digit id are all reported as an empty string, so callers
        // only need to test for empty.
        if (imei == null || imei.equals("")
                || imei.equals("000000000000000")) {
            imei = "";
        }
        return imei;
    }

    /**
     * 获取Imsi
     */
    public static String getImsi(Context mContext) {
        String subscriberId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return subscriberId;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // As in getIccid, a null subscriber id from the platform is returned unchanged.
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return subscriberId;
    }

    /**
     * 获取渠道类型
     */
    public static String getLoadType(Context mContext) {
        // Returns the last character of the channel string, or an empty string when the channel is
        // null or empty.
        String channel = WalleChannelReader.getChannel(mContext);
        if (channel != null) {
            if (channel != null && !channel.equals("")) {
                // For a channel "abc3", substring(3, 4) gives "3".
                return channel.substring(
                        channel.length() - 1,
                        channel.length());
            } else {
                return "";
            }

        }
        return "";
    }

    //返回MD5加密
    public static String getMD5(String data) {
        // Hashes the platform-charset bytes of data with MD5 and returns 32 lowercase hex
        // characters. Any exception, including a null data, is caught and gives null.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(data.getBytes());
            byte[] md = mdInst.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex digits, high nibble first. The byte 0xA3 widens to the
                // int 0xFFFFFFA3, and >>> 4 then & 0xf gives 10, so 'a'; & 0xf gives 3, so '3';
                // together "a3".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            //返回经过加密后的字符串
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取mac地址
     */
    public static String getMac() {
        String str = "";
        String macSerial = "";
        try {
            // Runs cat on the wlan0 address file and keeps the first line, trimmed. The loop ends
            // either at that first line or when readLine returns null.
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The eth0 fallback runs only when the wlan0 read gave nothing. Its text is upper-cased
        // and cut to 17 characters, the length of "AA:BB:CC:DD:EE:FF".
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // If the file is missing or shorter than 17 characters, the exception is caught
                // and the empty macSerial is returned.
                return loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macSerial;
    }

    /*
     * 获取oaid
     */
    public static String getOaid(Context context) {
        // A non-empty OAID cached in UserParam is returned at once. Otherwise AppLog is asked for
        // it only when the toutiao flag is 1, and any other value returns an empty string.
        if (UserParam.getOaid() != null && !UserParam.getOaid().equals("")) {
            return UserParam.getOaid();
        } else {
            Log.e("OAID", "1111111111111111111111111");
            if (UserParam.getToutiao() == 1) {
                // The observer stores the id in UserParam when AppLog reports it. This call
                // returns whatever UserParam holds right after registering, so an id delivered
                // through the callback is seen by a later call. Each call made while the cache is
                // empty registers another observer.
                AppLog.setOaidObserver(new IOaidObserver() {
                    @Override
                    public void onOaidLoaded(IOaidObserver.Oaid idInfo) {
                        Log.e("OAID", "oaid=" + idInfo.id);
                        UserParam.setOaid(idInfo.id);
                    }
                });
                // A null cache becomes an empty string, so callers never see null from this
                // branch.
                if(UserParam.getOaid()==null){
                    return "";
                }else{
                    return UserParam.getOaid();
                }
            } else {
                return "";
            }
        }
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context mContext) {
        return mContext.getPackageName();
    }

    /**
     * 根据Uri获取文件真实路径
     *
     * @param context  上下文
     * @param uri      文件uri
     * @param fileName 源文件名称
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
        InputStream inputStream = null;
        String filePath = null;

        // Copies the URI's content into the cache under fileName and returns the copy's path. The
        // URI must be non-null, because getAuthority is called outside the try. A URI without
        // authority, a failed open, or a rejected name gives null. When writeStreamToCache returns
        // null, file.getPath() throws, and the catch turns that into a null result.
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File file = writeStreamToCache(context, inputStream, fileName);
                filePath = file.getPath();

            } catch (Exception e) {

            } finally {
                try {
                    if (inputStream != null) {
                        // The input stream is closed here because writeStreamToCache closes only
                        // its output.
                        inputStream.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return filePath;
    }

    /**
     * 获取产品编码
     */
    public static String getProductCode(Context mContext) {
        // Reads only the productcode tag from the same asset as gameInfoExist, without touching
        // UserParam. Returns an empty string if the asset is missing, cannot be parsed, or lacks
        // the tag.
        String productcode = "";
        AssetManager am = mContext.getAssets();
        if (am == null)
            return "";

        InputStream inputStream = null;
        try {
            inputStream = am.open("whalegame_config.xml");
            if (inputStream == null) {
                LogUtil.e("PridaNix", "whalegame_config.xml文件不存在");
                return "";
            }

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = parserFactory.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int eventCode = pullParser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equals("productcode")) {
                            // When the tag appears more than once, the last occurrence wins.
                            productcode = pullParser.nextText().trim();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = pullParser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            LogUtil.e("PridaNix", e.getLocalizedMessage(), e);
            LogUtil.e("PridaNix", "acmeplay_config.xml文件Exception错误");
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
            }
            return "";
        }
        return productcode;
    }

    //sign生成
    public static String getSign(Map<String, Object> map) {
        // Sorts the map entries by key, joins them as key=value& and hashes that text plus
        // UserParam's product key with getMD5.
        String sign = "";

        //通过Map.entrySet遍历key和value，按照ascii码顺序
        List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(
                map.entrySet());
        Collections.sort(infoIds,
                new Comparator<Map.Entry<String, Object>>() {

                    @Override
                    public int compare(Map.Entry<String, Object> o1,
                                       Map.Entry<String, Object> o2) {
                        // String.compareTo orders by UTF-16 code unit, so upper-case keys come
                        // before lower-case ones: "Zeta" sorts ahead of "alpha".
                        return (o1.getKey().toString().compareTo(o2
                                .getKey()));
                    }
                });

        //map排序后遍历生成sign
        for (int i = 0; i < infoIds.size(); i++) {

            // For {b=2, a=1} and product key K, the hashed text is "a=1&b=2&K", trailing ampersand
            // included. A null value is written as "null" by string concatenation.
            String str = infoIds.get(i).getKey() + "=" + infoIds.get(i).getValue() + "&";
            sign += str;
        }
        //MD5加密
        sign = getMD5(sign + UserParam.getProductKey());

        return sign;

    }

    /**
     * 获取UUID
     */
    public static String getUuid(Context context) {
        // Keeps one random UUID in uuid.txt under the app files directory. The first call creates
        // the file and returns the new UUID. Later calls return the file's first line, or an empty
        // string if reading fails.
        String uuid = "";
        String savePath = context.getFilesDir().getAbsolutePath();
        savePath = savePath + "/uuid.txt";
        Log.e("UUID", "dir=" + savePath);
        File file = new File(savePath);
        if (!file.exists()) {

            uuid = UUID.randomUUID().toString();

            Log.e("UUID", "创建uuid文件成功");


            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                // The file holds the UUID, the written "\n" and the extra newLine, so a blank line
                // follows it. When writing fails, the fresh UUID is still returned but not stored,
                // and the next call creates another one.
                file.createNewFile(); // 创建新文件
                fw = new FileWriter(savePath, true);
                bw = new BufferedWriter(fw);
                bw.write(uuid + "\n");
                bw.newLine();
                bw.flush();
                //关闭流
                bw.close();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // 关闭流
                    if (bw != null) bw.close();
                    if (fw != null) fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            Log.e("UUID", savePath + "文件存在");
            InputStreamReader read;
            try {
                read = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                // Only the first line is taken: the readers are closed inside the loop body, so
                // the next readLine throws and the catch ends reading with uuid already set. An
                // empty first line leaves uuid empty.
                while ((lineTxt = bufferedReader.readLine()) != null) {

                    if (!"".equals(lineTxt)) {
                        uuid = lineTxt;
                    }
                    read.close();
                    bufferedReader.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uuid;
    }

    /**
     * Returns the app's versionName from its own PackageInfo, or an empty string if the package
     * cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(getPackageName(context), 0);
            return pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

    }

    //判断存储的日期是否与今天不同
    public static boolean isDiffDayLoginMsg(Context mContext) {
        // Returns true when the date stored under WCNLoginTime differs from today's. A fixed past
        // date stands in when nothing is stored, so a first call returns true. The method only
        // reads the preference and never writes it.
        String storeTime = "2017-04-08";
        SharedPreferences sp = mContext.getSharedPreferences("WCNLastLoginTime", Context.MODE_PRIVATE);
        storeTime = sp.getString("WCNLoginTime", storeTime);
        // Both dates are compared as yyyy-MM-dd strings in the device's default time zone, so any
        // change of calendar day makes them differ.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String todayDate = sdf.format(date);
        if (storeTime.equals(todayDate)) {
            Log.e("Time", storeTime);
            return false;
        } else {
            Log.e("date", storeTime);
            Log.e("todayDate", todayDate);
            return true;
        }
    }

    //判断存储的更新提示日期是否与今天不同
    public static boolean isDiffDayTip(Context mContext) {
        // Same day check as isDiffDayLoginMsg, but on the UpdateTime key of the LastUpdateTipTime
        // preferences.
        String storeTime = "2017-04-08";
        SharedPreferences sp = mContext.getSharedPreferences("LastUpdateTipTime", Context.MODE_PRIVATE);
        storeTime = sp.getString("UpdateTime", storeTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String todayDate = sdf.format(date);
        if (storeTime.equals(todayDate)) {
            Log.e("Time", storeTime);
            return false;
        } else {
            Log.e("date", storeTime);
            Log.e("todayDate", todayDate);
            return true;
        }
    }


    /**
     * 规则是：由6-16英文大小写字母+数字+符号组成,不包含空格
     */
    public static boolean isPwdCorrect(String password) {
        // Empty or null input is rejected before the pattern runs.
        if (TextUtils.isEmpty(password)) {
            return false;
        } else {
            // The anchored pattern takes 6 to 16 characters, each an ASCII letter, a digit or one
            // of the listed ASCII and full-width symbols. A space is not in the set, so any
            // password containing one fails.
            String regex = "^([A-Z]|[a-z]|[0-9]|[`~!@#$%^&*()+=|{}':;',\\\\\\\\[\\\\\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“'。，、？]){6,16}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(password);
            // With both ^ and $ in the pattern, find succeeds only when the whole string matches.
            boolean flag = m.find();
            return flag;
        }
    }

    /**
     * 键盘已弹出时先隐藏再重新显示
     */
    public static boolean isSHowKeyboard(Context mContext, View editText) {
        // Returns true only when a visible keyboard was hidden and then shown again; if nothing
        // was hidden, it stays hidden and the result is false.
        InputMethodManager inputManager =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                0)) {
            inputManager.showSoftInput(editText, 0);
            return true;
        }
        return false;
    }

    /**
     * 判断存储的登录日期是否与今天不同
     */
    public static boolean isTodayFirstLogin(Context mContext) {
        // Same day check as isDiffDayLoginMsg, on the LoginTime key of the LastLoginTime
        // preferences.
        String storeTime = "2017-04-08";
        SharedPreferences sp = mContext.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE);
        storeTime = sp.getString("LoginTime", storeTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String todayDate = sdf.format(date);
        if (storeTime.equals(todayDate)) {
            Log.e("Time", storeTime);
            return false;
        } else {
            Log.e("date", storeTime);
            Log.e("todayDate", todayDate);
            return true;
        }
    }

    /**
     * 规则是：由4-20个英文大小写字母或数字组成
     */
    public static boolean isUserNameCorrect(String userName) {
        // Accepts 4 to 20 ASCII letters or digits: "user1" passes, while "ab1" is too short and
        // "user_1" fails on the underscore.
        if (TextUtils.isEmpty(userName)) {
            return false;
        } else {
            String regex = "^[0-9a-zA-Z]{4,20}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(userName);
            boolean flag = m.find();
            return flag;
        }
    }

    /**
     * 用于读取mac地址
     */
    public static String loadFileAsString(String filePath) throws Exception {
        // The reader is closed only when reading finishes; an exception passes to the caller, as
        // in getMac.
        FileReader reader = new FileReader(filePath);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Appends 4096-character chunks until read returns -1, then returns the whole text.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * 获得当前的页面的上下文
     */
    public static void setActivity(Activity mActivity) {
        // A weak reference lets the Activity be garbage collected after it ends, which is why
        // getActivity can return null.
        SdkUtils.activity = new WeakReference<Activity>(mActivity);
    }

    public static ProgressDialog showProgress(Context context,
                                              CharSequence title,
                                              CharSequence message,
                                              boolean indeterminate,
                                              boolean cancelable,
                                              boolean isCustom,
                                              DialogInterface.OnCancelListener cancelListener) {
        // Builds a spinner LoadingDialog and shows it before returning it, so callers get a dialog
        // that is already visible.
        LoadingDialog dialog = new LoadingDialog(context, isCustom);
        dialog.setTitle(title);
        // A custom dialog gets no message text; only the title is set.
        if (!isCustom) {
            dialog.setMessage(message);
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // A null listener leaves the dialog's cancel handling unchanged.
        if (null != cancelListener) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.show();
        return dialog;
    }

    /**
     * map按key排序
     */
    public static Map<String, Object> sortMap(Map<String, Object> map) {

        //通过Map.entrySet遍历key和value，按照ascii码顺序
        List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(
                map.entrySet());
        // Returns a TreeMap with the same entries. TreeMap orders String keys in ascending natural
        // order, so iterating the result gives the same key order getSign uses.
        Collections.sort(infoIds,
                new Comparator<Map.Entry<String, Object>>() {

                    @Override
                    public int compare(Map.Entry<String, Object> o1,
                                       Map.Entry<String, Object> o2) {
                        return (o1.getKey().toString().compareTo(o2
                                .getKey()));
                    }
                });

        //排序后放入TreeMap
        Map<String, Object> tmap = new TreeMap<String, Object>();
        for (int i = 0; i < infoIds.size(); i++) {
            tmap.put(infoIds.get(i).getKey(), infoIds.get(i).getValue());
        }
        return tmap;
    }

    /**
     * UrL解码
     */
    public static String toURLDecoded(String str) {
        // Null or empty input gives an empty string. "a+b%26c" decodes to "a b&c". A malformed
        // escape such as "%zz" throws, and the catch leaves the result empty.
        String result = "";
        if (str != null && !str.equals("")) {
            try {
                // str is turned into platform-charset bytes and read back as UTF-8. On Android the
                // default charset is UTF-8, so the text passes through unchanged.
                result = URLDecoder.decode(
                        new String(str.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception e) {
                System.out.println("toURLDecoded error:" + str + "," + e);
            }
        }

        return result;
    }

    /**
     * UrL编码
     */
    public static String toURLEncoded(String str) {

        // Null or empty input gives an empty string. Otherwise the text is form-encoded as UTF-8,
        // so "a b&c" becomes "a+b%26c".
        String result = "";
        if (str != null && !str.equals("")) {
            try {
                result = URLEncoder.encode(
                        new String(str.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception e) {
                System.out.println("toURLEncoded error:" + str + "," + e);
            }
        }

        return result;
    }

    /**
     * Written only by setActivity and read only by getActivity; it stays null until the first
     * setActivity call.
     */
    private static WeakReference<Activity> activity;
}
