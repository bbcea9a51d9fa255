/*
 * Keeps one static list of LogAdapter instances and fans each debug, info, warn, error or fault
 * call out to every adapter with level 10, 20, 30, 40 or 50; each adapter applies its own
 * threshold. The exception methods bypass the adapters and write to standard output.
 */
package com.galmera.android.utils.log;

import java.util.ArrayList;

/**
 * log日志输出类
 * <p>
 * 此工具类，将Log按等级分发给已添加的LogAdapter
 */
public class Log {

    /**
     * Shared by every caller; addAdapter keeps at most one adapter of each exact runtime class.
     */
    private static ArrayList<LogAdapter> listAdapter = new ArrayList<LogAdapter>();

    /**
     * 添加一个adapter,
     * 若是clazz相同则替代
     *
     * @param adapter
     */
    public static void addAdapter(LogAdapter adapter) {
        if (adapter == null) {
            return;
        }

        // 查找，是否存在相同的adapter，若存在，则删除
        for (int i = 0; i < listAdapter.size(); i++) {
            // Classes are compared exactly, so a subclass instance does not replace its parent's
            // adapter; the newcomer is appended at the end.
            if (adapter.getClass() == listAdapter.get(i).getClass()) {
                listAdapter.remove(i);
                break;
            }
        }

        listAdapter.add(adapter);
    }

    /**
     * 删除一个adapter
     *
     * @param adapter
     */
    public static void removeAdapter(LogAdapter adapter) {
        for (int i = 0; i < listAdapter.size(); i++) {
            // Removal is by identity, so a different instance of the same class stays registered.
            if (adapter == listAdapter.get(i)) {
                listAdapter.remove(i);
                break;
            }
        }
    }

    /**
     * D:调试
     */
    public static void debug(String tag, String msg) {
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(10, tag, msg);
        }
    }

    /**
     * E:错误
     */
    public static void error(String tag, String msg) {
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(40, tag, msg);

        }
    }

    /**
     * F:致命,需要立即处理的信息
     */
    public static void fault(String tag, String msg) {
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(50, tag, msg);
        }
    }

    /**
     * I:信息
     */
    public static void info(String tag, String msg) {
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(20, tag, msg);
        }
    }

    /**
     * W:警告，还能执行，但是需要注意的信息
     */
    public static void warn(String tag, String msg) {
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(30, tag, msg);
        }
    }

    /**
     * 系统异常输出
     */
    public static void exception(String message) {
        if (message == null) {
            return;
        }
        System.out.println(message);
    }

    /**
     * 系统异常输出
     */
    public static void exception(String message, Exception e) {
        // A null message suppresses the stack trace too.
        if (message == null) {
            return;
        }
        System.out.println(message);
        e.printStackTrace();
    }

}
