/*
 * Gathers hardware and system facts into a string map and renders them as a JSON object: OS
 * release, ABI list, IMEI, Wi-Fi IP, storage size, total RAM and screen size. getInfo fills the
 * map, with most probes in their own try so that one failure drops only its key. getInfoJson reads
 * the map back under fixed JSON names and adds the OAID that DeviceInfo.toKvList stored in
 * GalmeRaLogConfig.OAID_STR. The remaining string constants are map keys, and the network-type
 * constants feed mapNetworkTypeToName.
 */
package com.tellanix.ghomelog.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tellanix.ghomelog.GalmeRaLogConfig;
import com.tellanix.ghomelog.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneInfoUtil {

    public static final String VERSION = "version";
    /**
     * Generation labels returned by mapNetworkTypeToName; several network types share "2G" or
     * "3G".
     */
    private static final String NETWORK_CDMA = "2G";
    private static final String NETWORK_EDGE = "2G";
    private static final String NETWORK_EVDO_0 = "3G";
    private static final String NETWORK_EVDO_A = "3G";
    private static final String NETWORK_GPRS = "2G";
    private static final String NETWORK_HSDPA = "3G";
    private static final String NETWORK_HSPA = "3G";
    private static final String NETWORK_HSUPA = "3G";
    private static final String NETWORK_UMTS = "3G";
    private static final String NETWORK_1X_RTT = "2G";
    private static final String NETWORK_IDEN = "2G";
    private static final String NETWORK_UNKOWN = "";

    public static final String MODEL = "model";
    public static final String OPERATOR_NAME = "operator";
    public static final String CPU = "cpu";
    public static final String DEVICE_ID = "deviceid";
    public static final String SD_MAX_MEMORY = "sdmaxmemory";
    public static final String RAM = "ram";
    public static final String IP = "ip";
    public static final String MAC = "mac";
    public static final String METRICS = "metrics";


    public static Map<String, String> getInfo(Context context) {
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put(VERSION, Build.VERSION.RELEASE);
        /** 支持的 CPU ABI 列表 */
        String cpuName = IMEIUtil.getCPUStruct();
        infoMap.put(CPU, cpuName);

        // 设备标识（imei）
        try {
            // Stores null when READ_PHONE_STATE is not granted, or "" on API level 29 and above.
            // getInfoJson later turns null into "".
            String deviceid = IMEIUtil.getImei(context);
            infoMap.put(DEVICE_ID, deviceid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            /** 设备的ip */
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ip = intToIp(ipAddress);
            infoMap.put(IP, ip);
            String mac = IMEIUtil.getMac(context);
            infoMap.put(MAC, mac);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // sd卡最大空间（MB）
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                // Multiplies the total block count by the block size, so the value is the card's
                // capacity in MB, not its free space. For example, 2,621,440 blocks of 4096 bytes
                // give 10240.
                long blockSize = sf.getBlockSizeLong();
                long availCount = sf.getBlockCountLong();
                long maxSize = availCount * blockSize / 1024 / 1024;
                infoMap.put(SD_MAX_MEMORY, maxSize + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RAM
        long maxram = getTotalMemory(context);
        // getTotalMemory returns 0 on any failure, and in that case the ram key is left out.
        if (maxram != 0)
            infoMap.put(RAM, maxram + "");

        // Metrics
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Stored as width*height in pixels, for example "1080*2340".
        infoMap.put(METRICS, metrics.widthPixels + "*" + metrics.heightPixels);

        return infoMap;
    }

    /**
     * 检查是否有Su文件
     * */
    @SuppressWarnings("unused")
    public static int checkSuFile() {
        // Runs "which su" and returns 1 if it prints any line. It returns 0 if it prints nothing,
        // or if starting or reading the process throws. The process is destroyed on both paths.
        Process process = null;
        try {
            String[] args = {"which", "su"};
            process = Runtime.getRuntime().exec(args);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String str = in.readLine();
            process.destroy();
            if (str != null) {
                return 1;
            } else {
                return 0;
            }
        } catch (Throwable t) {
            if (process != null) {
                process.destroy();
            }

            return 0;
        }
    }

    /**
     * Returns "" for a null context or if building the JSON throws. Every value is written as a
     * string. Keys that getInfo does not store, such as MODEL and OPERATOR_NAME, come out as "".
     */
    public static String getInfoJson(Context context) {
        if (null == context) {
            return "";
        }
        String infoJson = "";
        Map<String, String> infoMap = getInfo(context);
        JSONObject infoJo = new JSONObject();
        try {
            String model = infoMap.get(MODEL);
            infoJo.put("model", "" + (null == model ? "" : model));
            String systemVersion = infoMap.get(VERSION);
            infoJo.put("systemVersion", "" + (null == systemVersion ? "" : systemVersion));
            String merchant = infoMap.get(OPERATOR_NAME);
            infoJo.put("merchant", "" + (null == merchant ? "" : merchant));
            String cpu = infoMap.get(CPU);
            infoJo.put("cpu", "" + (null == cpu ? "" : cpu));
            String device_id = infoMap.get(DEVICE_ID);
            infoJo.put("deviceId", "" + (null == device_id ? "" : device_id));

            String sd_max_memory = infoMap.get(SD_MAX_MEMORY);
            infoJo.put("storage", "" + (null == sd_max_memory ? "" : sd_max_memory));
            String ram = infoMap.get(RAM);
            infoJo.put("ram", "" + (null == ram ? "" : ram));
            String metrics = infoMap.get(METRICS);
            infoJo.put("metrics", "" + (null == metrics ? "" : metrics));
            String mac = infoMap.get(MAC);
            infoJo.put("mac", "" + (null == mac ? "" : mac));
            String ip = infoMap.get(IP);
            infoJo.put("ipAddress", "" + (null == ip ? "" : ip));
            // Holds whatever DeviceInfo.toKvList last stored; before that call it carries
            // GalmeRaLogConfig's initial value.
            infoJo.put("oaid", GalmeRaLogConfig.OAID_STR);
            infoJson = infoJo.toString();
        } catch (Exception e) {
        }
        return infoJson;
    }

    // 获取总内存大小
    private static long getTotalMemory(Context context) {
        // /proc/meminfo读出的内核信息进行解释
        String str1 = "/proc/meminfo";
        // 系统内存信息文件
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            // Splits the first meminfo line on whitespace and takes the second token, the size in
            // kB, then divides by 1024 to get MB. For example, "MemTotal:  3891200 kB" gives 3800.
            // Any failure leaves 0.
            arrayOfString = str2.split("\\s+");
            initial_memory = Utils.str2Int(arrayOfString[1]) / 1024;// 获得系统总内存，单位MB
            localBufferedReader.close();

        } catch (Exception e) {

        }
        return initial_memory;
    }

    /**
     * ip地址转成字符串形式
     */
    private static String intToIp(int i) {
        String ip = "";
        try {
            return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                    + (i >> 24 & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * network type
     */
    private static String mapNetworkTypeToName(int networkType) {
        String type = "";
        // Any network type not listed here, such as LTE, maps to the empty string.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = NETWORK_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = NETWORK_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                type = NETWORK_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = NETWORK_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = NETWORK_UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                type = NETWORK_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = NETWORK_EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = NETWORK_1X_RTT;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = NETWORK_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = NETWORK_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = NETWORK_IDEN;
                break;
        }
        return type;
    }

}
