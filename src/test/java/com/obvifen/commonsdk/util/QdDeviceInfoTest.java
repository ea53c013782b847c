/*
 * Checks, under Robolectric, how QdDeviceInfo collects each device fact from telephony, Wi-Fi,
 * connectivity, system properties, Build fields, secure settings and display metrics. It also
 * checks which fallback each fact gives when its source is empty, too short, absent or
 * unpermitted. Each test first sets the shadowed source values and then calls the getter, and
 * later changes in the same test are reflected, so the getters read their sources on every call.
 * The singleton is cleared before each test and rebuilt around a fresh activity; the last two
 * tests cover how it is created and what it holds on to.
 */
package com.obvifen.commonsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obvifen.commonsdk.msa.MiitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QdDeviceInfoTest {
    private Activity mActivity;
    /**
     * Shadow of the activity's TelephonyManager; tests set IMEI, SIM, operator and line values
     * through it before calling a getter.
     */
    private ShadowTelephonyManager mTelephony;
    private QdDeviceInfo mInfo;

    @Before
    public void setUp() {
        // Cleared by reflection because getInstance keeps the first instance it made; without
        // this, a previous test's activity and shadows would be used.
        ReflectionHelpers.setStaticField(QdDeviceInfo.class, "instance", null);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // phoneStateNeedsReadPhoneState later drops this permission from the package's requested
        // list to reach the other branch.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        mTelephony = shadowOf((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE));
        mInfo = QdDeviceInfo.getInstance(mActivity);
    }

    @Test
    public void deviceInfoHasAllFifteenKeysAndTheStoredOaid() {
        // MiitHelper.oaid is static and setUp does not reset it, so this value carries into later
        // tests.
        MiitHelper.oaid = "oaid-1234";
        mTelephony.setSimOperatorName("Operator");

        Map<String, String> map = mInfo.getDeviceInfo();

        // Fifteen keys in all; only three values are checked, the rest are only required to be
        // present.
        assertEquals(new HashSet<>(Arrays.asList("operate_system", "device_type", "system_version",
                "network_type", "imei", "serialnumber", "client_uuid", "mac_addr", "is_emulator",
                "operator_name", "resolution", "android_id", "device_type_ex", "tel_num", "oaid")),
                map.keySet());
        assertEquals("android", map.get("operate_system"));
        assertEquals("Operator", map.get("operator_name"));
        assertEquals("oaid-1234", map.get("oaid"));
    }

    @Test
    public void imeiPrefersSlotZeroThenSlotOneThenMac() {
        // The MAC is set first so the last IMEI fallback has a value to return.
        setWifiMac("0A:1B:2C:3D:4E:5F");
        mTelephony.setImei(0, "123456789012345");
        mTelephony.setImei(1, "543210987654321");
        assertEquals("123456789012345", mInfo.getIMEI());
        // By this point READ_PHONE_STATE has been requested from the activity, and it was the only
        // permission in that request.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(mActivity).getLastRequestedPermission().requestedPermissions));

        // A five-digit value in slot zero is passed over, so slot one's fifteen-digit value wins.
        mTelephony.setImei(0, "12345");
        assertEquals("543210987654321", mInfo.getIMEI());

        // With both slots holding five digits, the Wi-Fi MAC is returned instead.
        mTelephony.setImei(1, "54321");
        assertEquals("0A:1B:2C:3D:4E:5F", mInfo.getIMEI());


        // A null slot zero yields an empty string, not the slot-one value or the MAC.
        mTelephony.setImei(0, null);
        assertEquals("", mInfo.getIMEI());
    }

    @Test
    public void macAddressFallsBackFromPlaceholderToInterfaces() {
        setWifiMac("0A:1B:2C:3D:4E:5F");
        assertEquals("0A:1B:2C:3D:4E:5F", mInfo.getLocalMacAddress());

        // The placeholder 02:00:00:00:00:00 sends the lookup to the network interfaces; the
        // expectation allows for a run where getMACAddress finds nothing and the placeholder is
        // returned unchanged.
        setWifiMac("02:00:00:00:00:00");
        String fromInterfaces = QdDeviceInfo.getMACAddress();
        assertEquals(fromInterfaces.isEmpty() ? "02:00:00:00:00:00" : fromInterfaces,
                mInfo.getLocalMacAddress());
    }

    @Test
    public void serialNumberComesFromSystemProperty() {
        // override makes SystemProperties return this value, so the getter's property read is what
        // is tested.
        ShadowSystemProperties.override("ro.serialno", "SERIAL42");
        assertEquals("SERIAL42", QdDeviceInfo.getSerialNumber());
    }

    @Test
    public void deviceIdChangesWithEachSourceAndAndroidIdIsRead() {
        Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        mTelephony.setDeviceId("device-1");
        mTelephony.setSimSerialNumber("sim-1");
        String first = mInfo.getDeviceId();
        // The same three inputs give the same ID on repeated calls.
        assertEquals(first, mInfo.getDeviceId());
        assertEquals("android-1", mInfo.getAndroidId());

        // Each later block changes one source only, so each assertNotEquals shows that source
        // feeds the ID: device ID, then SIM serial, then Android ID.
        mTelephony.setDeviceId("device-2");
        String second = mInfo.getDeviceId();
        assertNotEquals(first, second);

        mTelephony.setSimSerialNumber("sim-2");
        String third = mInfo.getDeviceId();
        assertNotEquals(second, third);

        Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-2");
        assertNotEquals(third, mInfo.getDeviceId());
    }

    @Test
    public void buildAndDisplayFacts() {
        ShadowBuild.setModel("ModelX");
        ShadowBuild.setManufacturer("MakerY");
        ShadowBuild.setBrand("BrandZ");
        ShadowBuild.setVersionRelease("15");
        // At mdpi one dp is one pixel, so a 360dp by 640dp screen reports "360*640", width first.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-mdpi");

        assertEquals("ModelX", QdDeviceInfo.getDevType());
        assertEquals("15", QdDeviceInfo.getSystemVersion());
        assertEquals("ModelX|MakerY|BrandZ", QdDeviceInfo.getDevTypeEx());
        assertEquals("360*640", mInfo.getPhoneResolution());
    }

    @Test
    public void devTypeExGivesDefaultForNullOrEmptyParts() {
        // Null and empty parts both become "default"; the two blocks swap which parts are null, so
        // every position sees both cases.
        ShadowBuild.setModel(null);
        ShadowBuild.setManufacturer("");
        ShadowBuild.setBrand(null);
        assertEquals("default|default|default", QdDeviceInfo.getDevTypeEx());

        ShadowBuild.setModel("");
        ShadowBuild.setManufacturer(null);
        ShadowBuild.setBrand("");
        assertEquals("default|default|default", QdDeviceInfo.getDevTypeEx());
    }

    @Test
    public void emulatorIsToldByBaseband() {
        ShadowSystemProperties.override("gsm.version.baseband", "M8994F-2.6.42");
        assertEquals("0", mInfo.isEmulator());

        ShadowSystemProperties.override("gsm.version.baseband", "1.0.0.0");
        assertEquals("1", mInfo.isEmulator());

        ShadowSystemProperties.override("gsm.version.baseband", " ");
        assertEquals("1", mInfo.isEmulator());
    }

    @Test
    public void networkTypeMapsConnectionAndSubtype() {
        // No active network gives "default".
        setNetwork(null);
        assertEquals("default", mInfo.getNetworkType());

        setNetwork(network(ConnectivityManager.TYPE_WIFI, 0, null));
        assertEquals("wifi", mInfo.getNetworkType());
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, null));
        assertEquals("2g", mInfo.getNetworkType());
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, null));
        assertEquals("3g", mInfo.getNetworkType());
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, null));
        assertEquals("4g", mInfo.getNetworkType());
        // TD-SCDMA comes back as upper-case "3G", unlike the lower-case "3g" for HSPAP.
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_TD_SCDMA, "td-scdma"));
        assertEquals("3G", mInfo.getNetworkType());
        // For NR the subtype name itself is returned, and an empty name falls back to "default".
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "NR"));
        assertEquals("NR", mInfo.getNetworkType());
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, ""));
        assertEquals("default", mInfo.getNetworkType());
        // Ethernet is neither Wi-Fi nor mobile and gives "default".
        setNetwork(network(ConnectivityManager.TYPE_ETHERNET, 0, null));
        assertEquals("default", mInfo.getNetworkType());
    }

    @Test
    public void phoneStateNeedsReadPhoneState() {
        mTelephony.setSimOperatorName("Operator");
        mTelephony.setLine1Number("+8613800000000");
        assertEquals("Operator", mInfo.getOperatorName());
        assertEquals("+8613800000000", mInfo.getTel());

        // An empty operator name also gives "default".
        mTelephony.setSimOperatorName("");
        assertEquals("default", mInfo.getOperatorName());

        // Rewrites the package's requested permissions to leave out READ_PHONE_STATE; both getters
        // then return "default" even though the operator name is set.
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
                .requestedPermissions = new String[] {Manifest.permission.ACCESS_WIFI_STATE};
        mTelephony.setSimOperatorName("Operator");
        assertEquals("default", mInfo.getOperatorName());
        assertEquals("default", mInfo.getTel());
    }

    @Test
    public void singletonNeedsContextFirstAndKeepsFirstInstance() {
        ReflectionHelpers.setStaticField(QdDeviceInfo.class, "instance", null);
        // With no instance yet, getInstance() without a context throws NullPointerException.
        assertThrows(NullPointerException.class, QdDeviceInfo::getInstance);

        QdDeviceInfo first = QdDeviceInfo.getInstance(mActivity);
        // An activity passed in later is ignored and the first instance comes back.
        assertSame(first, QdDeviceInfo.getInstance(Robolectric.buildActivity(Activity.class).get()));
        assertSame(first, QdDeviceInfo.getInstance());
    }

    @Test
    public void instanceLetsItsDestroyedActivityGo() {
        ReflectionHelpers.setStaticField(QdDeviceInfo.class, "instance", null);
        // The activity is built and destroyed in a helper so no local variable here keeps it
        // reachable.
        WeakReference<Activity> activity = initWithActivityThenDestroyIt();
        // Up to 20 collections are asked for because System.gc is only a hint; the loop stops once
        // the weak reference clears.
        for (int i = 0; i < 20 && activity.get() != null; i++) {
            System.gc();
        }
        assertNull(activity.get());
        // The instance still produces device info after its activity has been collected.
        assertEquals("android", QdDeviceInfo.getInstance().getDeviceInfo().get("operate_system"));
    }

    private static WeakReference<Activity> initWithActivityThenDestroyIt() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        QdDeviceInfo.getInstance(controller.get());
        // The activity goes through pause, stop and destroy, and only a weak reference to it
        // leaves this method.
        controller.pause().stop().destroy();
        return new WeakReference<>(controller.get());
    }

    /**
     * Installs a WifiInfo carrying the given MAC as the Wi-Fi manager's connection info, which the
     * MAC and IMEI lookups above read.
     */
    private void setWifiMac(String mac) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress(mac);
        shadowOf((WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    private void setNetwork(NetworkInfo networkInfo) {
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(networkInfo);
    }

    /**
     * newInstance takes no subtype name, so the hidden setSubtype(int, String) is called by
     * reflection to set both; null is passed where the name does not matter.
     */
    private static NetworkInfo network(int type, int subtype, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.callInstanceMethod(info, "setSubtype", ClassParameter.from(int.class, subtype),
                ClassParameter.from(String.class, subtypeName));
        return info;
    }
}
