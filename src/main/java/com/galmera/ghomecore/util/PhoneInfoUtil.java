/*
 * Holds key names for device-information entries and helpers around them: getInfo builds a string
 * map, and getInfoJson calls it and then serialises a fresh JSONObject. Two private helpers turn a
 * packed int into dotted IPv4 text and read total RAM from /proc/meminfo. The NETWORK_* constants
 * label network types with generation text, 2G or 3G, with the unknown case as an empty string.
 */
package com.galmera.ghomecore.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * <p>获取手机硬件信息</p >
 *
 */

public class PhoneInfoUtil {

    //=====================param====================


    public static final String IP = "ip";
    public static final String METRICS = "metrics";
    public static final String CPU = "cpu";
    public static final String RAM = "ram";
    public static final String MODEL = "model";
    public static final String VERSION = "version";
    public static final String MAC = "mac";
    public static final String DEVICE_ID = "deviceid";
    public static final String PHONE_NUMBER = "phonemum";
    public static final String OPERATOR_NAME = "operator";
    public static final String IMSI_NAME = "imsi";
    public static final String SD_MAX_MEMORY = "sdmaxmemory";

    /**
     * Several types share one label, so comparing labels groups them by generation rather than
     * telling them apart.
     */
    private static final String NETWORK_1X_RTT = "2G";
    private static final String NETWORK_CDMA = "2G";
    private static final String NETWORK_EDGE = "2G";
    private static final String NETWORK_EVDO_0 = "3G";
    private static final String NETWORK_EVDO_A = "3G";
    private static final String NETWORK_GPRS = "2G";
    private static final String NETWORK_HSDPA = "3G";
    private static final String NETWORK_HSPA = "3G";
    private static final String NETWORK_HSUPA = "3G";
    private static final String NETWORK_IDEN = "2G";
    private static final String NETWORK_UMTS = "3G";
    private static final String NETWORK_UNKOWN = "";

    /**
     * 获取基本信息
     *
     * @param context 上下文
     * @return 设备信息
     */
    public static Map<String, String> getInfo(Context context) {
        Map<String, String> params = new HashMap<String, String>();

        // A null context gets the same empty map rather than an exception.
        if (context == null) {
            return params;
        }

        try {
            return params;
        } catch (Exception e) {
            return params;
        }

    }

    /**
     * 获取设备信息
     *
     * @param context 上下文
     * @return json数据
     */
    public static String getInfoJson(Context context) {
        String jsonString = "";

        // A null context returns the empty string, not an empty JSON object.
        if (context == null) {
            return jsonString;
        }

        getInfo(context);

        JSONObject object = new JSONObject();
        try {
            // Any serialisation failure falls back to the empty string.
            jsonString = object.toString();
        } catch (Exception e) {
            jsonString = "";
        }

        return jsonString;
    }

    /**
     * The lowest byte becomes the first octet: 0x0100A8C0 gives 192.168.0.1.
     */
    private static String intToIp(int i) {

        try {

            // Each shifted value is masked with 0xFF because >> keeps the sign, so a top byte of
            // 0xC0 still prints as 192.
            return (i & 0xFF) + "." +
                    ((i >> 8) & 0xFF) + "." +
                    ((i >> 16) & 0xFF) + "." +
                    (i >> 24 & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机总内存(MB)
     *
     * @return long
     */
    private static long getTotalMemory(Context context) {
        long memory = 0;

        String arrayOfString[];

        try {

            FileReader memFr = new FileReader("/proc/meminfo");

            BufferedReader memBr = new BufferedReader(memFr, 8192);

            // Only the first line is read; a line such as "MemTotal: 3915236 kB" splits into three
            // tokens, and token 1 is the size in kB.
            arrayOfString = memBr.readLine().split("\\s+");

            // Dividing by 1024 converts kB to MB: 3915236 / 1024 = 3823. A missing file, a null
            // line or a number beyond int range throws, and the catch leaves 0.
            memory = Integer.valueOf(arrayOfString[1]).intValue() / 1024;
            memBr.close();
        } catch (Exception e) {

        }

        return memory;
    }

}
