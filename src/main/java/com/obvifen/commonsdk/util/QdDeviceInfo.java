/*
 * Collects device, network, telephony and identifier values and gathers them into one string map
 * for callers. A single instance is created by getInstance(Context), and it must exist before
 * getInstance() is called, or that call throws. The instance keeps the application context for
 * system services and a weak reference to the first context for runtime permission requests.
 * getDeviceInfo calls each getter in turn, so one map reflects every lookup. getIMEI and
 * getDeviceId share the mPermissionRequested flag, so the phone-state request is made at most once
 * per instance; most getters fall back to "default" or a placeholder MAC string rather than null.
 */
package com.obvifen.commonsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.obvifen.commonsdk.msa.MiitHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QdDeviceInfo {
    private static final String TAG = QdDeviceInfo.class.getName();

    /**
     * Set once by getInstance(Context) and never cleared afterwards.
     */
    private static QdDeviceInfo instance = null;

    /**
     * Application context, used for every system-service and settings lookup so the instance does
     * not hold on to the caller's activity.
     */
    private Context mContext = null;

    /**
     * Only read to request permissions; once the referenced context has been collected it yields
     * null and no request is made.
     */
    private WeakReference<Context> mActivityRef = null;

    /**
     * Set on the first getIMEI or getDeviceId call on API 23+ whether or not a request was
     * actually sent, so a later call never asks again even if the first found no activity.
     */
    private boolean mPermissionRequested = false;

    private QdDeviceInfo(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        this.mActivityRef = new WeakReference<Context>(mContext);
    }

    /**
     * Logs, then throws NullPointerException if getInstance(Context) has not run yet.
     */
    public static QdDeviceInfo getInstance() {
        if (instance == null) {
            Log.e(TAG, "QdDeviceInfo has not been initialized!");
            throw new NullPointerException();
        }
        return instance;
    }

    /**
     * The first context passed wins; later calls log and return the existing instance, ignoring
     * their argument. getIMEI and getDeviceId cast this context to Activity on API 23+, so it must
     * be an Activity for those calls. Only a weak reference to it is kept; the getters read its
     * application context.
     */
    public static QdDeviceInfo getInstance(Context context) {
        if (instance != null) {
            Log.e(TAG, "QdDeviceInfo has been initialized!");
        } else {
            instance = new QdDeviceInfo(context);
        }
        return instance;
    }

    /**
     * Builds a new map on each call. The "imei" value may be a MAC address when no 15-character
     * IMEI is found, and "tel_num" may be null. The MSA entries are merged last, so they would
     * replace any earlier key of the same name.
     */
    public Map<String, String> getDeviceInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("operate_system", "android");//操作系统
        map.put("device_type", getDevType());//设备型号
        map.put("system_version", getSystemVersion());//系统版本
        map.put("network_type", getNetworkType());//联网方式
        map.put("imei", getIMEI());//设备唯一标识符，取不到 imei 时为 mac 地址
        map.put("serialnumber", getSerialNumber());//手机硬件序列号
        map.put("client_uuid", getDeviceId());//算法生成的设备码
        map.put("mac_addr", getLocalMacAddress());//mac地址
        map.put("is_emulator", isEmulator());//是否是模拟器，0不是， 1是
        map.put("operator_name", getOperatorName());//运营商
        map.put("resolution", getPhoneResolution());
        map.put("android_id", getAndroidId());
        map.put("device_type_ex", getDevTypeEx());//设备具体信息
        map.put("tel_num", getTel());//电话号码
        map.putAll(getMSAInfo(mContext));
        return map;
    }

    /**
     * Starts from the placeholder "02:00:00:00:00:00" and returns it if the Wi-Fi service or its
     * connection info is unavailable. A Wi-Fi MAC that is non-empty and not one of the listed
     * placeholder values is used as is. Otherwise the address comes from the interface scan in
     * getMACAddress, with the placeholder kept when that scan returns an empty string.
     */
    public String getLocalMacAddress() {
        String macAddress = "02:00:00:00:00:00";

        WifiManager wifiManager;
        WifiInfo wifiInfo;

        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return macAddress;
        }

        wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return macAddress;
        }
        String stemp = wifiInfo.getMacAddress();
        // These values are all treated as no address, which sends control to the interface scan.
        if((stemp != null && !stemp.equals("") && !stemp.equals("00:00:00:00:00:00")
                && !stemp.equals(":::::") && !stemp.equals("02:00:00:00:00:00"))){
            stemp=wifiInfo.getMacAddress();
        }else{
            stemp = getMACAddress();
            if(!(stemp != null && !stemp.equals(""))){
                stemp= "02:00:00:00:00:00";
            }else{
                stemp=getMACAddress();
            }
        }
        macAddress = stemp;

        return macAddress;
    }

    /**
     * Scans network interfaces in enumeration order and returns the first one whose hardware
     * address formats to a non-empty string: uppercase hex pairs joined by colons, so bytes {0x1A,
     * 0x2B} give "1A:2B". Any exception, including a null interface list, returns the placeholder.
     * If the loop ends, the result is the last formatted value, or the placeholder if no interface
     * had an address.
     */
    public static String getMACAddress() {
        String macSerial = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    builder.append(String.format("%02X:", mac[i]));
                }
                // Drops the trailing colon left by the loop; a zero-length address is skipped here
                // so deleteCharAt(-1) is never reached.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                macSerial = builder.toString();
                Log.e("getMACAddress",macSerial);
                if (!macSerial.equals("")) {
                    return macSerial;
                }
            }
        } catch (Exception e) {
            return macSerial;
        }
        return macSerial;
    }

    public static String getSystemVersion() {
        return (Build.VERSION.RELEASE == null || Build.VERSION.RELEASE.equals("")) ? "default"
                : Build.VERSION.RELEASE;
    }

    public static String getDevType() {
        return (Build.MODEL == null || Build.MODEL.equals("")) ? "default"
                : Build.MODEL;
    }

    public String isEmulator() {
            String baseBand = getProperty("gsm.version.baseband");
            if (baseBand != null) {
                Log.e(TAG, "isEmulator: "+baseBand);
                if (baseBand.contains("1.0.0.0") || baseBand.trim().equals("")) {
                    return "1";
                }else {
                    return "0";
                }
            } else {
                Log.e(TAG, "isEmulator: null");
                return "1";
            }
    }
    /**
     * Calls the hidden SystemProperties.get(String) through reflection. Any failure, including the
     * class or method being absent, is swallowed and yields null.
     */
    public static String getProperty(String property) {
        String result = null;
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            Object obj = method.invoke(null, property);
            if (obj != null) {
                result = (String) obj;
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Uses the two-argument get, so an unset ro.serialno gives "unknown". A reflection failure
     * leaves serial null, and "default" is returned.
     */
    public static String getSerialNumber() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial == null ? "default" : serial;
    }

    /**
     * Wraps the static oaid value held by MiitHelper in a one-entry map; the context argument is
     * not read.
     */
    public static Map<String, String> getMSAInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oaid", MiitHelper.oaid);

        return map;
    }

    /**
     * Returns the mapped value, or "" when the map is null, lacks the key or maps it to null.
     */
    private static String getStringForMapByKey(Map<String, String> map, String key){
        if(map != null && map.containsKey(key) && map.get(key) != null){
            return map.get(key);
        }
        return "";
    }

    /**
     * On API 23+, first sends one READ_PHONE_STATE request (request code 10) through the stored
     * context cast to Activity. The request is asynchronous, so this call carries on without
     * waiting for the user. It then reads slots 0 and 1 with getImei, falling back to getDeviceId
     * when getImei cannot be invoked.
     */
    public String getIMEI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android 6.0以上只申请一次电话权限
            Context activity = mActivityRef.get();
            if(!mPermissionRequested && activity != null){
                ((Activity) activity).requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 10);
            }
            mPermissionRequested = true;
        }

        String IMEI = "";
        String IMEI2 = null;
        try {
            // If slot 0 succeeds but slot 1 throws, the catch retries both slots with getDeviceId
            // and replaces the slot 0 value.
            IMEI = getTelephonyValueBySlot(mContext, "getImei", 0);
            IMEI2 = getTelephonyValueBySlot(mContext, "getImei", 1);
        } catch (GeminiMethodNotFoundException e) {
            e.printStackTrace();
            try {
                IMEI = getTelephonyValueBySlot(mContext, "getDeviceId", 0);
                IMEI2 = getTelephonyValueBySlot(mContext, "getDeviceId", 1);
            } catch (GeminiMethodNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        // A null slot 0 stops here with "", even if slot 1 held a valid value.
        if (IMEI == null) {
            return "";
        }
        // Only the length is checked, so any 15-character string is accepted. Failing that, slot 1
        // is tried the same way, and otherwise the MAC address is returned.
        if (IMEI != null && IMEI.length() == 15) {
            return IMEI;
        }
        if (IMEI2 != null && !IMEI2.equals("")) {
            if (IMEI2.length() == 15) {
                return IMEI2;
            } else {
                return getLocalMacAddress();
            }
        }
        return getLocalMacAddress();
    }

    /**
     * 通过反射按卡槽调用 TelephonyManager 的指定方法。
     * Return null if the method returns null.
     */

    private String getTelephonyValueBySlot(Context context, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        // Looks up the named single-int method on the TelephonyManager's runtime class and invokes
        // it with the slot. Any exception (a missing method, a security error raised by the call,
        // or a null service) is wrapped in GeminiMethodNotFoundException, so callers cannot tell
        // these cases apart.
        String result = null;
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        Class<?> telephonyClass;
        try {
            telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyClass.getMethod(predictedMethodName, new Class[] { int.class });

            Object value = method.invoke(telephonyManager, new Object[] { slotID });
            if (value != null) {
                result = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
        return result;
    }

    /**
     * Signals only that the reflective per-slot call in getTelephonyValueBySlot failed.
     */
    private class GeminiMethodNotFoundException extends Exception {

        private static final long serialVersionUID = -3241033488141442594L;

        /**
         * The message is the name of the method that could not be called.
         */
        public GeminiMethodNotFoundException(String info) {

            super(info);
        }
    }

    /**
     *
     * @Description 由设备号、SIM卡序列号和 Android ID 生成设备码。
     * @return String
     */
    public String getDeviceId() {
        // Same one-time permission request as getIMEI, sharing the flag, so whichever of the two
        // runs first makes the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android 6.0以上只申请一次电话权限
            Context activity = mActivityRef.get();
            if(!mPermissionRequested && activity != null){
                ((Activity) activity).requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 10);
            }
            mPermissionRequested = true;
        }
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = "";
        tmSerial = "";
        androidId = "";
        // If a call throws, for example without the permission, the values set so far stay, and a
        // failing getDeviceId leaves both as "". A null return becomes the text "null" through
        // concatenation, which still hashes to a fixed value.
        try {
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }catch (Exception e){
        }
        // The same concatenation turns a null Android ID into "null".
        androidId = ""
                + Settings.Secure.getString(mContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The Android ID hash fills the high 64 bits; the device hash is shifted into the upper
        // half of the low 64 bits and the SIM serial hash, taken unsigned, fills the lower half.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        // The string has the 8-4-4-4-12 hex form; its first three groups come from the Android ID
        // hash, and the last two from the device and SIM hashes.
        String deviceId = deviceUuid.toString();
        if (deviceId != null && !deviceId.equals(""))
            return deviceId;
        else {
            return "default";
        }
    }


    /**
     * Wi-Fi maps to "wifi" and the listed mobile subtypes to "2g", "3g" or "4g". Other mobile
     * subtypes map to uppercase "3G" when the subtype name is TD-SCDMA, WCDMA or CDMA2000, and
     * otherwise to that name itself. No active network, or a type that is neither Wi-Fi nor
     * mobile, gives "default".
     */
    public String getNetworkType() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        String strNetworkType = "default";
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subtype = networkInfo.getSubtype();
                if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                        || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                        || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                        || subtype == TelephonyManager.NETWORK_TYPE_IDEN
                        || subtype == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    strNetworkType = "2g";
                } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                        || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subtype == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subtype == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    strNetworkType = "3g";
                } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    strNetworkType = "4g";
                } else {
                    String _strSubTypeName = networkInfo.getSubtypeName();

                    if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") ||
                            _strSubTypeName.equalsIgnoreCase("WCDMA") ||
                            _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                        strNetworkType = "3G";
                    } else {
                        strNetworkType = _strSubTypeName;
                        // An empty subtype name becomes "default".
                        if (strNetworkType.equals("") || strNetworkType == null) {
                            strNetworkType = "default";
                        }
                    }
                }

            }
        }
        return strNetworkType;
    }

    /**
     * Checks the permission for this app's package through PackageManager and returns true only
     * when it is granted.
     */
    public boolean checkPermissions(String permission) {
        PackageManager pm = mContext.getPackageManager();
        if (pm.checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "default" without the phone-state permission, and also when the SIM operator name is
     * null, empty or its lookup throws.
     */
    public String getOperatorName() {
        String operatorName = "default";
        if (checkPermissions("android.permission.READ_PHONE_STATE")) {
            try {
                operatorName = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
            } catch (Exception e) {
            }
            if (operatorName == null || operatorName.equals("")) {
                operatorName = "default";
            }
        }
        return operatorName;
    }

    /**
     * Returns the default display's metrics as "width*height", so 1080 by 2340 pixels gives
     * "1080*2340".
     */
    public String getPhoneResolution() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return (width + "*" + height);
    }

    /**
     * An empty Android ID passes through unchanged; only null becomes "default".
     */
    public String getAndroidId() {
        String androidId = "default";

        androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null) {
            androidId = "default";
        }

        return androidId;
    }

    /**
     * "default" is returned only when the permission is missing; with it, the platform's value is
     * returned as is, even if null or empty.
     */
    public String getTel() {
        if (checkPermissions("android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getLine1Number();
        } else {
            return "default";
        }
    }

    /**
     * Joins model, manufacturer and brand with "|", each replaced by "default" if null or empty;
     * an empty manufacturer gives, for example, "M1|default|B1".
     */
    public static String getDevTypeEx() {
        String str = (Build.MODEL == null || Build.MODEL.equals("")) ? "default"
                : Build.MODEL;
        str += "|";
        str += (Build.MANUFACTURER == null || Build.MANUFACTURER.equals("")) ? "default"
                : Build.MANUFACTURER;
        str += "|";
        str += (Build.BRAND == null || Build.BRAND.equals("")) ? "default"
                : Build.BRAND;

        return str;
    }

}
