/*
 * Contract for log sinks: setLevel sets a threshold, and log receives a level, a tag and a
 * message.
 */
package com.galmera.android.utils.log;

/**
 * 日志适配
 */
public interface LogAdapter {

    void setLevel(int level);

    void log(int level, String tag, String msg);
}
