/*
 * Describes one scheduled notification and converts it to and from Java serialization. The to and
 * from pair turns the serialized bytes into an ISO-8859-1 string and back. That charset maps each
 * byte to exactly one char, so the round trip is lossless and the result can travel in an Intent
 * string extra.
 */
package com.velrizo.google.gpush;

import android.app.Activity;
import android.app.NotificationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NotifyObject implements Serializable {
    /**
     * Required: it serves as the alarm request code, the PendingIntent request code and the
     * notification id, so two objects with the same type replace each other.
     */
    public Integer type;// 推送类型,唯一标识
    public String title;// 标题
    public String subText;// 副标题
    public String content;// 内容
    public String param;// 参数
    /**
     * Must be positive, or notifyByAlarm rejects the object.
     */
    public Long firstTime;// 格林尼治时间->通知时间(毫秒时间戳)
    public boolean showBigText;// 是否显示大文本
    public boolean showBigLarge;// 是否显示大图
    /**
     * Must be non-null, or notifyByAlarm rejects the object.
     */
    public Class<? extends Activity> activityClass;// 跳转activity
    /**
     * Must be non-zero, or notifyByAlarm rejects the object.
     */
    public int icon;// 通知图标
    /**
     * Only MIN, LOW, DEFAULT, HIGH and NONE are applied on API 26 and later.
     */
    public int importanceType = NotificationManager.IMPORTANCE_HIGH;// 通知等级
    public int largeIcon;// 通知图标
    public int bigLarge;// 通知大图
    public boolean isRepeat;// 是否允许重复推送
    /**
     * Used only when isRepeat is set; a missing or non-positive value means one day.
     */
    public Long intervalTime;// 间隔时间,毫秒时间戳

    /**
     * Produces the same bytes as to, without the string step.
     */
    public static byte[] toBytes(final NotifyObject notifyObject) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(notifyObject);
        oos.close();
        final byte[] ret = bos.toByteArray();
        bos.close();
        return ret;
    }

    /**
     * Inverse of to: the string must come from to, since each of its chars is read back as a
     * single byte.
     */
    public static NotifyObject from(String str) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bis);
        NotifyObject notifyObject = (NotifyObject) ois.readObject();
        ois.close();
        bis.close();
        return notifyObject;
    }

    public static String to(final NotifyObject notifyObject) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(notifyObject);
        oos.close();
        final byte[] bts = bos.toByteArray();
        String ret = new String(bts, "ISO-8859-1");
        bos.close();
        return ret;
    }

    @Override
    public String toString() {
        return "NotifyObject{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", subText='" + subText + '\'' +
                ", content='" + content + '\'' +
                ", param='" + param + '\'' +
                ", firstTime=" + firstTime +
                ", showBigText=" + showBigText +
                ", showBigLarge=" + showBigLarge +
                ", activityClass=" + activityClass +
                ", icon=" + icon +
                ", largeIcon=" + largeIcon +
                ", bigLarge=" + bigLarge +
                ", isRepeat=" + isRepeat +
                ", intervalTime=" + intervalTime +
                '}';
    }
}
