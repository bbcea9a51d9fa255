/*
 * Turns JSON text into objects and maps. bindModel builds one instance with the class's
 * no-argument constructor and passes each top-level key and the string form of its value to
 * ModelReflector.setProperty. bindModelList parses an array and runs each element through
 * bindModel. bindDataToMap reads a response envelope into a map of strings. Parse and construction
 * failures are logged through Log.exception and turned into a null result.
 */
package com.galmera.android.utils.json;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json格式字符串绑定Model的桥接类
 */
public class ObjectMapper {
    /**
     * 绑定单个数据模型
     *
     * @param json  json格式字符串
     * @param clazz 指定类
     * @return <T> 任意类类型
     */
    public static <T> T bindModel(String json, Class<T> clazz) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Iterator<?> keys;
            try {
                // newInstance needs an accessible no-argument constructor; without one the
                // exceptions below make the result null.
                T model = clazz.newInstance();
                keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    // Every value arrives as a string: a nested object or array is passed as its
                    // JSON text, and a JSON null as the text "null".
                    ModelReflector.setProperty(model, key, jsonObj.get(key).toString());
                }
                return model;
            } catch (IllegalAccessException e) {
                Log.exception(e.getMessage());
                return null;
            } catch (InstantiationException e) {
                Log.exception(e.getMessage());
                return null;
            }
        } catch (JSONException e) {
            Log.exception(e.getMessage());
            return null;
        }
    }

    /**
     * 查询结果为集合，绑定结果
     *
     * @param json  原始待转换的json格式字符串
     * @param clazz 需要转化的类
     */
    public static <T> List<T> bindModelList(String json, Class<T> clazz) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            List<T> list = new ArrayList<T>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is rebound from its string form, so an element that is not an
                // object fails in bindModel and is skipped; [{"a":"1"},5] yields one model. An
                // empty array gives an empty list.
                String jsonString = jsonArray.get(i).toString();
                T model = bindModel(jsonString, clazz);
                if (model != null) {
                    list.add(model);
                }
            }
            return list;
        } catch (JSONException e) {
            Log.exception(e.getMessage());
        }
        return null;
    }

    public static Map<String, String> bindDataToMap(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            // getString throws for an absent key, so each lookup is wrapped; "code" wins over
            // "resultCode", which is tried only while the value is still empty.
            String cs = "";
            try {
                cs = jsonObj.getString("code");
            } catch (Exception e) {
            }

            if (StringUtil.isEmpty(cs)) {
                try {
                    cs = jsonObj.getString("resultCode");
                } catch (Exception e) {
                }
            }
            map.put("code", cs);

            // The message comes from "msg", then "message", then "resultMsg", stopping at the
            // first non-empty one; {"resultCode":"5","message":"x"} gives code "5" and message
            // "x".
            String msg = "";
            try {
                msg = jsonObj.getString("msg");
            } catch (Exception e) {
            }
            if (StringUtil.isEmpty(msg)) {
                try {
                    msg = jsonObj.getString("message");
                } catch (Exception e) {
                }
            }
            if (StringUtil.isEmpty(msg)) {
                try {
                    msg = jsonObj.getString("resultMsg");
                } catch (Exception e) {
                }
            }
            map.put("message", msg);
            // opt returns null for an absent key, so "data" is put only when the key exists, while
            // "code" and "message" are always present, possibly as "".
            if (jsonObj.opt("data") != null) {
                map.put("data", jsonObj.getString("data"));
            }
            return map;
        } catch (JSONException e) {
            Log.exception(e.getMessage());
        }
        return null;
    }
}
