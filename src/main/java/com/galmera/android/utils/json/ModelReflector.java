/*
 * Fills a model object from string key/value pairs by reflection. The key picks a public
 * one-argument setter, and convert parses the text to that setter's int, long, boolean or double
 * type, or passes it on as a String.
 */
package com.galmera.android.utils.json;

import com.galmera.android.utils.log.Log;

import java.lang.reflect.Method;

/**
 * Sets a model's property from its text value through the model's setter (setKey), the value
 * converted to the setter's parameter type. Keys without such a setter are skipped.
 */
public class ModelReflector {

    public static void setProperty(Object model, String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        // Only the first letter is upper-cased, so key "orderId" looks for setOrderId.
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        // getMethods lists public methods, inherited ones included. Only the first matching
        // overload it returns is tried.
        for (Method method : model.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                try {
                    method.invoke(model, convert(method.getParameterTypes()[0], value));
                } catch (Exception e) {
                    // A parse or invoke failure is logged and the property keeps its old value.
                    // For example, "abc" sent to an int setter ends here.
                    Log.exception("setProperty " + key, e);
                }
                return;
            }
        }
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class || type == Integer.class) {
            // null or "" makes valueOf throw NumberFormatException, which setProperty catches.
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf never throws: anything other than "true" (in any case) gives false.
            return Boolean.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        }
        // Every other parameter type receives the raw string.
        return value;
    }
}
