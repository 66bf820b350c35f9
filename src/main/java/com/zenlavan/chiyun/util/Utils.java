/*
 * Static helpers that validate user input (passwords, e-mail addresses, phone numbers,
 * verification codes and device ids), store nicknames and the chosen country in preferences, check
 * network state, compute the Wi-Fi broadcast address and keep one settings file per device in
 * app-private storage. Nicknames are read and written under preference keys that both the get and
 * save methods derive the same way, so the two must stay in step. The country spinner writes the
 * chosen ISO code under the EXTRA_COUNTRY key, which getCurrentCountry later reads back to
 * preselect that entry. Reachability is decided by a DNS lookup bounded by CONNECT_TIME_OUT
 * milliseconds.
 */
package com.zenlavan.chiyun.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.nest.AppApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "Utils";

    public static final int SET_DEVICE_GUIDE = 2;
    /**
     * Number of leading characters of the RSACoder output that the nickname methods splice into a
     * preference key.
     */
    public static final int SAVE_NICK_NAME_LENGTH = 8;
    public static final int ICON_DEFAULT_SIZE = 480;
    /**
     * Timeout in milliseconds, used for the HTTP connect and read timeouts and for how long the
     * DNS check waits for its lookup.
     */
    public static final int CONNECT_TIME_OUT = 500;
    /**
     * These limits are static but not final, so any code that reassigns them changes what
     * isValidPassword and isVerCodeValid accept from then on.
     */
    public static int MIN_ACCOUNT_PWD = 8;
    public static int MAX_ACCOUNT_PWD = 16;
    public static int VER_CODE_LENGTH_PHONE = 4;
    public static int VER_CODE_LENGTH_EMAIL = 8;

    public static final String KEEP_LOGIN_SHARED_PRE = "keep_login";
    /**
     * Prefixes of the preference keys under which account and device nicknames are stored.
     */
    public static final String ACCOUNT_NICKNAME_SHARED_PRE = "account_nickname";
    public static final String DEVICE_NICKNAME_SHARED_PRE = "device_nickname";

    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_DEVICE_MODEL = "device_model";
    public static final String EXTRA_NICK_NAME = "nick_name";
    public static final String EXTRA_TRIGGER_INDEX = "trigger_index";
    public static final String EXTRA_TRIGGER_TEMP = "trigger_temp";
    public static final String EXTRA_TRIGGER_TEMP_UNIT = "trigger_temp_unit";
    public static final String EXTRA_TRIGGER_TEMP_MIN = "trigger_temp_min";
    public static final String EXTRA_TRIGGER_TEMP_MAX = "trigger_temp_max";
    public static final String EXTRA_TRIGGER_TEMP_STEP = "trigger_temp_step";
    public static final String EXTRA_TRIGGER_TIME_HOUR = "trigger_time_hour";
    public static final String EXTRA_TRIGGER_TIME_MINUTES = "trigger_time_minutes";
    public static final String EXTRA_TRIGGER_TIME_HOUR_NEXT = "trigger_time_hour_next";
    public static final String EXTRA_TRIGGER_TIME_MINUTES_NEXT = "trigger_time_minutes_next";
    public static final String EXTRA_TRIGGER_TIME_HOUR_PRIVIOUS = "trigger_time_hour_privious";
    public static final String EXTRA_TRIGGER_TIME_MINUTES_PRIVIOUS = "trigger_time_minutes_privious";
    public static final String EXTRA_TRIGGER_TIME_HOUR_END = "trigger_time_hour_end";
    public static final String EXTRA_TRIGGER_TIME_MINUTES_END = "trigger_time_minutes_end";
    /**
     * Of these keys only EXTRA_COUNTRY is used in this class, as the preference key that holds the
     * selected ISO country code.
     */
    public static final String EXTRA_RESULT = "extraRes";
    public static final String EXTRA_FROST_PREVENTIVE = "frost_preventive";
    public static final String EXTRA_IS_NEW = "isNew";
    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    public static final String EXTRA_DISPLAY_URL = "url";
    public static final String EXTRA_DISPLAY_TITLE = "title";
    public static final String EXTRA_RESET_PWD = "is_reset_pwd";
    public static final String EXTRA_DEVICE_VERSION = "device_version";
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_SOFTWARE_VERSION = "device_software_version";
    public static final String EXTRA_REST_MODE = "rest_mode";
    public static final String EXTRA_SUPPORT_SWITCH = "support_switch";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_FROST_PREVENT_TYPE = "device_freeze";

    public static int RESET_MODE_NONE_DAYS =  2;
    public static int RESET_MODE_ONE_DAYS = 1;
    public static int RESET_MODE_TWO_DAYS = 0;

    public static final int DEVICE_TYPE_WARM_TEMP = 0;
    public static final int DEVICE_TYPE_WENDY_TEMP = 1;

    public static final int FROST_PREVENT_DISABLED = 0;
    public static final int FROST_PREVENT_ENABLED = 1;

    public static final int SET_NICKNAME_TYPE_ACCOUNT = 0;
    public static final int SET_NICKNAME_TYPE_DEVICE = 1;
    public static final String EXTRA_SET_NICKNAME_TYPE = "set_nickname_type";

    public static final int SET_ICON_TYPE_ACCOUNT = 0;
    public static final int SET_ICON_TYPE_DEVICE = 1;
    public static final String EXTRA_SET_ICON_TYPE = "set_icon_type";

    public static final String ZHIYUN_CLAUSE_URL = "http://www.vendor.example/";
    public static final String SUPPORT_CENTER_URL = "http://www.vendor.example/";
    public static final String SUPPORT_URL = "http://www.vendor.example/";

    /**
     * Requires a length between MIN_ACCOUNT_PWD and MAX_ACCOUNT_PWD inclusive, a lowercase letter,
     * an uppercase letter and at least one digit or other printable ASCII character; for example
     * "Abcdefg1" and "Abc!defg" pass, while "Abcdefgh" fails for lacking both.
     */
    public static boolean isValidPassword(String pwd) {
        if (pwd == null) {
            return false;
        }
        int length = pwd.length();
        if (length < MIN_ACCOUNT_PWD || length > MAX_ACCOUNT_PWD) {
            return false;
        }

        boolean hasLower = false;
        boolean hasUpper = false;
        // Kept as 0 or 1 so the final check can add the digit flag to the symbol flag and accept
        // either one.
        int hasNum = 0;
        int chars = 0;
        for (int i=0; i < length; ++i) {
            char ch = pwd.charAt(i);
            if (Character.isDigit(ch)) {
                hasNum = 1;
            } else if (Character.isLetter(ch) && Character.isLowerCase(ch)) {
                hasLower = true;
            } else if (Character.isLetter(ch) && Character.isUpperCase(ch)) {
                hasUpper = true;
            } else if (ch >= 0x20 && ch <= 0x7E) {
                chars = 1;
            }
        }

        return hasLower && hasUpper && ((hasNum + chars) >= 1);
    }

    public static boolean isEmailValid(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isPhoneNumberValid(String phoneNum) {
        if (phoneNum == null || phoneNum.length() == 0) {
            return false;
        }
        // Accepts an 11-digit number beginning 13, 15, 16, 17 or 18, or a landline form: a leading
        // 0 with a two- or three-digit area part, an optional '-', a 7- or 8-digit number and an
        // optional '-' extension of 1-4 digits.
        String regExp = "((^(13|15|18|16|17)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|"
                + "(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }

    /**
     * The required length depends on the channel: VER_CODE_LENGTH_EMAIL characters for e-mail
     * codes, VER_CODE_LENGTH_PHONE otherwise, and every character must be an ASCII letter or
     * digit.
     */
    public static boolean isVerCodeValid(String code, boolean isEmail) {
        if (code == null) {
            return false;
        }
        if (isEmail && code.length() != VER_CODE_LENGTH_EMAIL) {
            return false;
        }
        if (!isEmail && code.length() != VER_CODE_LENGTH_PHONE) {
            return false;
        }
        return Pattern.compile("[0-9A-Za-z]*").matcher(code).matches();
    }

    public static boolean isDeviceIdValid(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        // Matches exactly 12 digits: one of 0-2, a 0, then 35 or 43, two digits that are each 0 or
        // 1, and six further digits; "003500123456" matches.
        String regExp = "[0-2]0(35|43)[0-1][0-1](\\d{6})";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(deviceId);
        return matcher.matches();
    }

    /**
     * Returns null for a null username without touching preferences; otherwise reads the value
     * saved by saveNickNameForAccount for the same name.
     */
    public static String getNickNameForAccount(Context context, String username) {
        if (username == null) {
            return null;
        }

        PreferenceUtil preferenceUtil = new PreferenceUtil(context);
        String encryptedName = new RSACoder().encryptByPrivateKey(username);
        // When the encoded name is longer than 8 characters, the key is the prefix, its first 8
        // characters and the plain username, so a lookup only finds what was saved if
        // encryptByPrivateKey gives the same leading characters for the same input each time;
        // otherwise the key falls back to the prefix plus the username.
        if (encryptedName != null && encryptedName.length() > SAVE_NICK_NAME_LENGTH) {
            return (preferenceUtil.readString(ACCOUNT_NICKNAME_SHARED_PRE + encryptedName.substring(0, SAVE_NICK_NAME_LENGTH) + username));
        } else {
            return (preferenceUtil.readString(ACCOUNT_NICKNAME_SHARED_PRE + username));
        }
    }

    /**
     * Builds its key exactly as getNickNameForAccount does, so a changed derivation in one method
     * must be mirrored in the other or saved nicknames stop being found.
     */
    public static void saveNickNameForAccount(Context context, String username, String nickname) {
        PreferenceUtil preferenceUtil = new PreferenceUtil(context);
        String encryptedName = new RSACoder().encryptByPrivateKey(username);
        if (encryptedName != null && encryptedName.length() > SAVE_NICK_NAME_LENGTH) {
            preferenceUtil.writeString(ACCOUNT_NICKNAME_SHARED_PRE + encryptedName.substring(0, SAVE_NICK_NAME_LENGTH) + username, nickname);
        } else {
            preferenceUtil.writeString(ACCOUNT_NICKNAME_SHARED_PRE + username, nickname);
        }
    }

    /**
     * Same key scheme as the account nickname, but under the device prefix and keyed by the device
     * id; saveNickNameForDevice builds the identical key.
     */
    public static String getNickNameForDevice(Context context, String deviceId) {
        PreferenceUtil preferenceUtil = new PreferenceUtil(context);
        String encryptedName = new RSACoder().encryptByPrivateKey(deviceId);
        if (encryptedName != null && encryptedName.length() > SAVE_NICK_NAME_LENGTH) {
            return (preferenceUtil.readString(DEVICE_NICKNAME_SHARED_PRE + encryptedName.substring(0, SAVE_NICK_NAME_LENGTH) + deviceId));
        } else {
            return (preferenceUtil.readString(DEVICE_NICKNAME_SHARED_PRE + deviceId));
        }
    }

    public static void saveNickNameForDevice(Context context, String deviceId, String nickname) {
        PreferenceUtil preferenceUtil = new PreferenceUtil(context);
        String encryptedName = new RSACoder().encryptByPrivateKey(deviceId);
        if (encryptedName != null && encryptedName.length() > SAVE_NICK_NAME_LENGTH) {
            preferenceUtil.writeString(DEVICE_NICKNAME_SHARED_PRE + encryptedName.substring(0, SAVE_NICK_NAME_LENGTH) + deviceId, nickname);
        } else {
            preferenceUtil.writeString(DEVICE_NICKNAME_SHARED_PRE + deviceId, nickname);
        }
    }

    public static InetAddress getInetAddress(String ipAddress) {
        if (ipAddress != null) {
            try {
                return InetAddress.getByName(ipAddress);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only the process whose name equals the package name counts, so other processes of the app
     * are ignored, and the app counts as foreground only at IMPORTANCE_FOREGROUND.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The process list can be null, which is reported as not in the foreground.
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWiFiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static boolean isInternetConnectionAvailable(Context context, String host) {
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing NetworkInfo for a network type counts as connected, so the early false return
        // happens only when both Wi-Fi and mobile info exist and neither is connected.
        boolean isWiFiConnected = wifiNetInfo == null || wifiNetInfo.isConnected();

        NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConnected = info ==null || info.isConnected();

        if (!isWiFiConnected && !isMobileConnected) {
            Log.e("---", "------------------------------not connected");
            return false;
        } else {
            Log.e("---", "------------------------------test start");
            // Reachability is decided only by DNS resolution of host; the HTTP and ping
            // helpers are not called from here.
            return isInternetConnectionAvailableByDns(host);
        }
    }

    private static boolean isInternetConnectionAvailableByHttp(String host) {
        long currentTime = System.currentTimeMillis();
        boolean isReachable = false;
        String httpUrl = "https://www."+host+"/";
        HttpURLConnection urlc = null;
        try{
            urlc = (HttpURLConnection) (new URL(httpUrl).openConnection());
            urlc.setConnectTimeout(CONNECT_TIME_OUT);
            urlc.setReadTimeout(CONNECT_TIME_OUT);
            urlc.connect();
            isReachable = (urlc.getResponseCode() < 400);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection whether the request succeeded or
            // threw.
            if (urlc != null)
                urlc.disconnect();
        }
        Log.e("---", "------------------------------time:" + (System.currentTimeMillis() - currentTime));
        Log.e("---", "------------------------------isConn:" + isReachable);
        return isReachable;
    }

    /**
     * Runs the system ping command and blocks in waitFor until it exits; exit status 0 means
     * reachable, and a failure to start or an interrupt leaves the result false.
     */
    private static final boolean isInternetConnectionAvailableByPing(String serverIP) {
        long currentTime = System.currentTimeMillis();
        Process process;
        int status = 0;
        boolean isReachable = false;
        try {
            process = Runtime.getRuntime().exec("ping -c 2 -w 200 " + serverIP) ;
            status = process.waitFor();
            isReachable = (status == 0);
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        Log.e("---", "------------------------------time:" + (System.currentTimeMillis() - currentTime));
        Log.e("---", "------------------------------isConn xx:" + isReachable);
        return isReachable;
    }

    /**
     * isConn starts true and is cleared only when no address came back, whether from an unknown
     * host, a timeout past CONNECT_TIME_OUT or an execution error.
     */
    private static boolean isInternetConnectionAvailableByDns(String host) {
        long currentTime = System.currentTimeMillis();
        InetAddress inetAddress = null;
        boolean isConn = true;
        try {
            // A new single-thread executor is created on every call and shut down at once, so its
            // thread ends when the lookup returns.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {
                @Override
                public InetAddress call() {
                    try {
                        // An unknown host is turned into null here, so it reaches the caller as a
                        // null address rather than an ExecutionException.
                        return InetAddress.getByName(host);
                    } catch (UnknownHostException e) {
                        return null;
                    }
                }
            });
            // Shutting down right after submitting lets the queued lookup still run while the
            // executor accepts no further tasks.
            executor.shutdown();
            inetAddress = future.get(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
            // Reached only when the lookup returned in time; after a timeout the shut-down
            // executor's thread ends when the lookup does.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        if (inetAddress == null || inetAddress.equals("")) {
            isConn = false;
        }

        Log.e("---", "------------------------------inetAddress:" + inetAddress);
        Log.e("---", "------------------------------time:" + (System.currentTimeMillis() - currentTime));
        Log.e("---", "------------------------------isConn xx:" + isConn);

        return isConn;
    }

    /**
     * Called with the display name of the chosen country, not its ISO code.
     */
    public interface OnCountrySelectedListener {
        void onCountrySelected(String country);
    }

    /**
     * Joins versionName and versionCode with no separator, so "1.2.3" and 45 give "1.2.345";
     * returns "unknown" when the package cannot be found.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "unknown";
        }
        return info.versionName + info.versionCode;
    }

    /**
     * Uses the application instance as the context, so it can be called where no Context is at
     * hand.
     */
    public static String getAppVersion() {
        return getAppVersion(AppApplication.getInstance());
    }

    public static String getBroadcastIp(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            return null;
        }

        DhcpInfo dhcpInfo = wifi.getDhcpInfo();
        int mask = dhcpInfo.netmask;
        int ipAddress = dhcpInfo.ipAddress;

        if (mask == 0) {
            InetAddress ip = getInetAddress("255.255.255.0");

            if (ip != null) {
                byte[] b = ip.getAddress();
                // Packs the mask bytes {255,255,255,0} into the same low-byte-first order as
                // DhcpInfo, giving 0x00FFFFFF.
                mask = (b[3] & 0xff) << 24 |
                        (b[2] & 0xff) << 16 |
                        (b[1] & 0xff) << 8 |
                        (b[0] & 0xff);
            }
        }

        return switchToIpv4((mask & ipAddress) | (~mask));
    }

    /**
     * True when Wi-Fi is off or DHCP gives a zero netmask, which is the case where getBroadcastIp
     * falls back to a default mask or returns null.
     */
    public static boolean isNetMaskInValid(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int mask = 0;

        if (wifi.isWifiEnabled()) {
            DhcpInfo dhcpInfo = wifi.getDhcpInfo();
            mask = dhcpInfo.netmask;
        }

        return mask == 0;
    }

    // The address is stored with its first octet in the lowest byte.
    public static String switchToIpv4(int ipAddressOfLong) {
        int[] ipv4 = new int[4];
        ipv4[0] = (ipAddressOfLong >> 24) & 0xFF;
        ipv4[1] = (ipAddressOfLong >> 16) & 0xFF;
        ipv4[2] = (ipAddressOfLong >> 8) & 0xFF;
        ipv4[3] = ipAddressOfLong  & 0xFF;
        return ipv4[3] + "." + ipv4[2] + "." + ipv4[1] + "." + ipv4[0];
    }


    /**
     * File-name prefix for the per-device settings files; the read, save and delete methods all
     * append the device id to it, so they always address the same file.
     */
    public static String TEMP_TIME_PREFIX = "temperature_time_";
    public static final float TEMP_MIN = 5; // the min temp is 5 degree
    public static final float TEMP_MAX = 60; // the max temp is 60 degree
    public static final float TEMP_STEP = 0.5f; // the temp adjustment is 0.5 degree
    /**
     * Returns null when the file is missing or unreadable, since both exceptions are caught before
     * setting is assigned. Lines are concatenated without separators, so any line breaks in the
     * saved text are lost on reading.
     */
    public static String getTemperatureTimeSettingForDeviceId(Context context, String deviceId) {
        String setting = null;
        try {
            FileInputStream fis = context.openFileInput(TEMP_TIME_PREFIX + deviceId);
            InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            setting = sb.toString();
            bufferedReader.close();
            inputStreamReader.close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return setting;
    }

    /**
     * MODE_PRIVATE replaces any earlier content, so each save stores only the latest setting.
     * Closing the BufferedWriter flushes the text to the file.
     */
    public static void saveTemperatureTimeSettingForDeviceId(Context context, String deviceId, String setting) {
        try {
            FileOutputStream fos = context.openFileOutput(TEMP_TIME_PREFIX + deviceId, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(setting);
            bufferedWriter.close();
            outputStreamWriter.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteTemperatureTimeSettingForDeviceId(Context context, String deviceId) {
        try {
             // getFileStreamPath resolves to the same private directory that openFileInput and
             // openFileOutput use, and a missing file makes the method return without doing
             // anything.
             File file = context.getFileStreamPath(TEMP_TIME_PREFIX + deviceId);
            if(file == null || !file.exists()) {
                return ;
            }
            file.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored ISO code gives a Locale carrying only that country, so getCountry returns the code;
     * a missing or empty value falls back to the device default locale.
     */
    public static Locale getCurrentCountry() {
        String result = new PreferenceUtil(AppApplication.getInstance()).readString(Utils.EXTRA_COUNTRY);
        if (result != null && !result.isEmpty()) {
            return new Locale("", result);
        }
        return Locale.getDefault();
    }

    /**
     * Country names are shown in Chinese when the device country is China's and in US English
     * otherwise. countries and locales are filled in the same order, so one spinner position
     * indexes both lists.
     */
    public static void initCountrySpinner(Context context, Spinner spinner, final Utils.OnCountrySelectedListener onCountrySelectedListener) {
        final List<String> countries = new ArrayList<>();
        final List<Locale> locales = new ArrayList<>();
        Locale displayLocale = Locale.CHINA;
        if (!Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
            displayLocale = Locale.US;
        }
        Locale currentCountry = Utils.getCurrentCountry();
        String[] isoCountries = Locale.getISOCountries();
        // Stays 0 when the current country is not among the ISO codes, so the first entry is
        // preselected.
        int findIndex = 0;
        int curIndex = 0;

        for (String isoCountry : isoCountries) {
            Locale locale = new Locale("", isoCountry);
            countries.add(locale.getDisplayName(displayLocale));
            locales.add(locale);
            if (currentCountry.getCountry().equals(locale.getCountry())){
                findIndex = curIndex;
            }
            curIndex++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_country_item, countries);
        spinner.setAdapter(adapter);
        // The saved or default country is preselected before the listener is attached.
        spinner.setSelection(findIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("1","onItemSelected:" + position);
                // Stores the ISO code for getCurrentCountry, passes the display name to the
                // caller's listener, then hands the Locale to AppParameters, in that order.
                new PreferenceUtil(AppApplication.getInstance()).writeString(Utils.EXTRA_COUNTRY, locales.get(position).getCountry());
                if (onCountrySelectedListener != null) {
                    onCountrySelectedListener.onCountrySelected(countries.get(position));
                }
                AppParameters.onCountryChanged(locales.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

}
