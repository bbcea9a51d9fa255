/*
 * Snapshots the device's network, locale, time zone and cell details when constructed. It exposes
 * them as public fields, as a fixed-order Kv list and as an MD5 of that list. Each static getter
 * queries a system service or Java API on its own and absorbs its failures by returning a default,
 * so the constructor does no error handling of its own. The Key constants supply the labels used
 * by toKvList, and getMD5 hashes that list once and keeps the result.
 */
package com.tellanix.ghomelog.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.tellanix.ghomelog.Kv;
import com.tellanix.ghomelog.Kvable;
import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.IPv4Validator;
import com.tellanix.ghomelog.util.MD5;
import com.tellanix.ghomelog.util.ToString;
import com.tellanix.ghomelog.util.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MiscInfo implements Kvable {

    /**
     * Filled once by the constructor. These fields are public, so a change made after getMD5 has
     * run is not reflected in the cached md5.
     */
    public String carrier, country, language, access_type, access_subtype, ip;
    public int time_zone, mcc, mnc, lac, cid;

    private static final String TAG = "MiscInfo";
    /**
     * Computed lazily by getMD5; null or empty means it has not been computed yet.
     */
    private String md5 = null;

    public MiscInfo(Context context) {

        this.carrier = getCarrier(context);
        String[] countryLanguage = getCountryAndLanguage(context);
        this.country = countryLanguage[0];
        this.language = countryLanguage[1];
        String[] networkStatus = getNetworkStatus(context);
        this.access_type = networkStatus[0];
        // access_subtype stays null unless the mobile branch of getNetworkStatus supplied a
        // subtype name.
        if (!TextUtils.isEmpty(networkStatus[1])) {
            this.access_subtype = networkStatus[1];
        }
        this.time_zone = getTimeZone(context);
        // true asks for the first IPv4 address.
        this.ip = getIPAddress(true);

        int[] cellInfo = getCellInfo(context);
        this.mcc = cellInfo[0];
        this.mnc = cellInfo[1];
        this.lac = cellInfo[2];
        this.cid = cellInfo[3];
    }

    /**
     * Returns the network operator name, or "Unknown" if the service lookup or the call throws,
     * for example with a null context.
     */
    public static String getCarrier(Context context) {
        String result;
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String operator = tm.getNetworkOperatorName();
            result = operator;
        } catch (Exception e) {
            GalmeRaClientLog.i(TAG, "read carrier fail", e);
            result = "Unknown";
        }
        return result;
    }

    public static int[] getCellInfo(Context context) {

        // The slots are mcc, mnc, lac and cid, and all start at 0. Any failure leaves the slots
        // not yet filled at 0, because every Throwable is swallowed.
        int[] result = new int[4];
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String nwop = tm.getNetworkOperator();
            // The operator string is split after three characters; for example, "46001" is passed
            // on as "460" and "01". A shorter or null string throws, and all four slots stay 0.
            int mcc = Utils.str2Int(nwop.substring(0, 3));
            result[0] = mcc;
            int mnc = Utils.str2Int(nwop.substring(3));
            result[1] = mnc;
            // Only CDMA and GSM phones fill lac and cid. For other phone types they remain 0, and
            // a null cell location throws and also leaves them 0.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation location = (CdmaCellLocation) tm
                        .getCellLocation();
                int lac = location.getNetworkId();
                int cid = location.getBaseStationId();

                result[2] = lac;
                result[3] = cid;
            } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation location = (GsmCellLocation) tm
                        .getCellLocation();
                int lac = location.getLac();
                int cid = location.getCid();

                result[2] = lac;
                result[3] = cid;
            }
        } catch (Throwable e) {
        }

        return result;
    }

    public static String[] getCountryAndLanguage(Context context) {
        // Index 0 holds the country and index 1 the language. Empty values become "Unknown", but
        // an exception before they are set leaves them null.
        String[] s = new String[2];
        try {
            Locale locale = getLocaleFromUserConfig(context);
            s[0] = locale.getCountry();
            s[1] = locale.getLanguage();
            if (TextUtils.isEmpty(s[0])) {
                s[0] = "Unknown";
            }
            if (TextUtils.isEmpty(s[1])) {
                s[1] = "Unknown";
            }
        } catch (Exception e) {
            GalmeRaClientLog.e(TAG, "error in getLocaleInfo", e);
        }
        return s;
    }

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * address of the requested family, uppercased. It returns "" when nothing matches or
     * enumeration throws. The family test relies on IPv4Validator, and anything it rejects counts
     * as IPv6.
     */
    public static String getIPAddress(boolean useIPv4) {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        IPv4Validator v = new IPv4Validator();
                        boolean isIPv4 = v.isValidIP(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // For example, "FE80::1%WLAN0" becomes "FE80::1".
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "";

    }

    /**
     * Reads the system-wide configuration into a fresh Configuration and takes its locale. When
     * reading fails or yields null it falls back to the JVM default locale, so callers always get
     * a non-null Locale.
     */
    private static Locale getLocaleFromUserConfig(Context context) {
        Locale locale = null;
        try {
            Configuration userConfig = new Configuration();
            userConfig.setToDefaults();
            Settings.System
                    .getConfiguration(context.getContentResolver(), userConfig);
            locale = userConfig.locale;
        } catch (Exception e) {
            GalmeRaClientLog.e(TAG, "fail to read user config locale");
        }
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Returns {type, subtype}, both "" unless a network is connected. Only a connected mobile
     * network sets "2G/3G" together with its subtype name. A missing ACCESS_NETWORK_STATE
     * permission or a null manager returns early with empty strings, and an exception returns
     * whatever was set before it.
     */
    public static String[] getNetworkStatus(Context context) {
        String access_type = "";
        String access_subtype = "";
        try {
            if (context.getPackageManager().checkPermission(
                    "android.permission.ACCESS_NETWORK_STATE",
                    context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                access_type = "";
                return new String[]{access_type, access_subtype};

            }
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                access_type = "";
                return new String[]{access_type, access_subtype};
            }
            // Wi-Fi is checked first, so a device connected to both networks reports "Wi-Fi" with
            // an empty subtype.
            boolean isWifi = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
            if (isWifi) {
                access_type = "Wi-Fi";
            } else {
                NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean isMobile = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                if (isMobile) {
                    access_type = "2G/3G";
                    access_subtype = networkInfo.getSubtypeName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{access_type, access_subtype};
    }

    /**
     * Returns the raw UTC offset in whole hours. Integer division truncates toward zero, so +5:30
     * (19,800,000 ms) gives 5 and -3:30 gives -3. Daylight saving is ignored because only the raw
     * offset is read, and 8 is returned if anything throws.
     */
    public static int getTimeZone(Context ctx) {

        int timezone;
        try {
            Locale locale = getLocaleFromUserConfig(ctx);
            Calendar calendar = Calendar.getInstance(locale);
            TimeZone tz = calendar.getTimeZone();
            timezone = tz.getRawOffset() / (1000 * 60 * 60);
        } catch (Exception e) {
            GalmeRaClientLog.i(TAG, "error in getTimeZone", e);
            timezone = 8;
        }
        return timezone;
    }


    /**
     * Labels for the toKvList entries, one for each public field.
     */
    public static final class Key {

        public static final String carrier = "carrier";
        public static final String country = "country";
        public static final String language = "language";
        public static final String access_type = "access_type";
        public static final String access_subtype = "access_subtype";
        public static final String time_zone = "time_zone";
        public static final String ip = "ip";
        public static final String mcc = "mcc";
        public static final String mnc = "mnc";
        public static final String lac = "lac";
        public static final String cid = "cid";

    }

    /**
     * Hashes the text form of toKvList on first use and caches the result. md5 is never reset, so
     * later field changes do not alter the returned value.
     */
    public String getMD5() {
        if (TextUtils.isEmpty(md5)) {
            md5 = MD5.digest(ToString.of(this.toKvList()));
        }
        return md5;
    }

    @Override
    public List<Kv> toKvList() {
        // Adds eleven entries in a fixed order. Null strings, such as an unset access_subtype, are
        // passed as they are, unlike AppInfo, which maps them to "".
        ArrayList<Kv> list = new ArrayList<Kv>();
        list.add(new Kv(Key.carrier, carrier));
        list.add(new Kv(Key.country, country));
        list.add(new Kv(Key.language, language));
        list.add(new Kv(Key.access_type, access_type));
        list.add(new Kv(Key.access_subtype, access_subtype));
        list.add(new Kv(Key.time_zone, time_zone));
        list.add(new Kv(Key.ip, ip));
        list.add(new Kv(Key.mcc, mcc));
        list.add(new Kv(Key.mnc, mnc));
        list.add(new Kv(Key.lac, lac));
        list.add(new Kv(Key.cid, cid));
        return list;
    }

    @Override
    public String toString() {
        return ToString.of(this);
    }

}
