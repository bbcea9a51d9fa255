/*
 * Flattens one or three Kv lists into a single JSONObject and returns its text. The other
 * overloads give text for a Kvable or a stack trace.
 */
package com.tellanix.ghomelog.util;

import com.tellanix.ghomelog.Kv;
import com.tellanix.ghomelog.Kvable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Renders records as text: lists of Kv become one flat JSON object, fields in list order (a later
 * key replaces an earlier one), null values as JSON null.
 */
public class ToString {

    public static String of(List<Kv> first, List<Kv> second, List<Kv> third) {
        return render(first, second, third);
    }

    public static String of(List<Kv> list) {
        return render(list);
    }

    @SafeVarargs
    private static String render(List<Kv>... lists) {
        JSONObject json = new JSONObject();
        try {
            // Every list must be non-null, or the loop throws.
            for (List<Kv> list : lists) {
                for (Kv kv : list) {
                    // wrap converts collections, maps and arrays. For a value it cannot wrap it
                    // returns null, and the value's String form is stored instead.
                    Object value = kv.value == null ? JSONObject.NULL : JSONObject.wrap(kv.value);
                    // put replaces an earlier value for the same key.
                    json.put(kv.key, value != null ? value : String.valueOf(kv.value));
                }
            }
        } catch (JSONException e) {
            // A failing put ends both loops, and the fields put so far are still returned.
            GalmeRaClientLog.e("ToString", "bad record field", e);
        }
        return json.toString();
    }

    /**
     * A Kvable as its JSON object; anything else as its class name (this is called from
     * toString(), so it never calls toString() itself).
     */
    public static String of(Object o) {
        if (o instanceof Kvable) {
            return of(((Kvable) o).toKvList());
        }
        return o == null ? "null" : o.getClass().getName();
    }

    /**
     * The stack trace, causes included.
     */
    public static String of(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
