/*
 * Collects device identifiers through IMEIUtil and reports each one as an MD5.digest result in a
 * Kv list. The Context is held through a WeakReference, so once it has been collected the IMEIUtil
 * calls receive null. The OAID must be set with setOaidKey before toKvList runs, or an empty value
 * is digested.
 */
package com.tellanix.ghomelog.model;

import android.content.Context;

import com.tellanix.ghomelog.GalmeRaLogConfig;
import com.tellanix.ghomelog.Kv;
import com.tellanix.ghomelog.Kvable;
import com.tellanix.ghomelog.util.MD5;
import com.tellanix.ghomelog.util.ToString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Kvable {
    private final WeakReference<Context> context;
    public String android_oaid = "";

    public DeviceInfo(Context context) {
        this.context = new WeakReference<>(context);
    }

    public static String getStringDefaultEmpty(String str) {
        if (null == str) {
            return "";
        } else {
            return str;
        }
    }

    public void setOaidKey(String oaid) {
        android_oaid = oaid;
    }

    @Override
    public List<Kv> toKvList() {
        return toKvList(true);
    }

    /**
     * With pri_check false the list comes back empty. The no-argument toKvList always passes true.
     */
    public List<Kv> toKvList(boolean pri_check) {
        ArrayList<Kv> list = new ArrayList<>();
        if (pri_check) {
            // Passing false keeps the IMEI part in the combined id before hashing. For example,
            // the input is "-abc" when the IMEI is empty and the Android ID is abc.
            list.add(new Kv("device_id",
                    MD5.digest(IMEIUtil.getDeviceIdAndroidId(context.get(), false))));
            list.add(new Kv("android_id",
                    MD5.digest(IMEIUtil.getAndroidId(context.get()))));
            // Publishes the current OAID in a shared static that PhoneInfoUtil.getInfoJson reads.
            // That JSON therefore carries this OAID only after this method has run.
            GalmeRaLogConfig.OAID_STR = android_oaid;
            list.add(new Kv("android_oaid",
                    MD5.digest(getStringDefaultEmpty(android_oaid))));
            list.add(new Kv("device_imei",
                    MD5.digest(IMEIUtil.getImei(context.get()))));
        }
        return list;
    }


    @Override
    public String toString() {
        return ToString.of(this);
    }
}
