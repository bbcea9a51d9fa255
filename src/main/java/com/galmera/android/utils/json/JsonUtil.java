/*
 * Helpers around org.json: bindData, bindDataList and bindDataToModel hand JSON text to
 * ObjectMapper, while the rest parse JSON strings directly. getValue looks up a top-level key
 * ignoring case, getMap and getList flatten an object or an array of objects into maps, and
 * handleCaptureRes reshapes a response object. Caught parse errors are logged or printed and
 * reported as null or an empty string.
 */
package com.galmera.android.utils.json;

import com.galmera.android.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * json may be a String or a JSON object; toString supplies its text, and a null json throws
	 * NullPointerException.
	 */
	public static <T> T bindData(Object json, Class<T> classOfT) {
		return ObjectMapper.bindModel(json.toString(), classOfT);
	}
	
	public static <T> List<T> bindDataList(Object json, Class<T> classOfT) {
		return ObjectMapper.bindModelList(json.toString(), classOfT);
	}
	
	
	public static Map bindDataToModel(String json) {
		return ObjectMapper.bindDataToMap(json);
	}

	/**
	 * The first key equal to key ignoring case wins, and nested values come back as JSON text,
	 * e.g. {"Id":{"a":1}} with key "id" gives {"a":1}.
	 */
	public static String getValue(String json, String key) {
		if (json == null || key == null
				|| !(json.startsWith("{") && json.endsWith("}"))) {
			return null;
		}
		try {
			JSONObject mJsonObject = new JSONObject(json);
			Iterator it = mJsonObject.keys();
			while (it.hasNext()) {
				String keyTemp = it.next().toString();
				if (keyTemp.equalsIgnoreCase(key)) {
					return mJsonObject.get(keyTemp).toString();
				}
			}
		} catch (JSONException e) {
			Log.exception(e.getMessage());
		}

		return null;
	}

	public static Map<String, Object> getMap(String json) {
		try {
			JSONObject mJsonObject = new JSONObject(json);
			Iterator ittemp = mJsonObject.keys();
			Map<String, Object> dataMap = new HashMap<String, Object>();

			while (ittemp.hasNext()) {
				String keyTemp = (String) ittemp.next();
				// Values keep their org.json types, so nested objects stay JSONObject and JSON
				// null stays JSONObject.NULL.
				Object value = mJsonObject.get(keyTemp);
				dataMap.put(keyTemp, value);
			}

			return dataMap;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static List<Map<String, Object>> getList(String json) {
		// on a failure while reading elements the entries read so far are returned
		List<Map<String, Object>> datas = null;
		try {

			JSONArray array = new JSONArray(json);
			datas = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				datas.add(JsonUtil.getMap(array.getJSONObject(i).toString()));
			}

			return datas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * A nonzero ret is returned alone as decimal text; otherwise appid and ret are dropped,
	 * randstr is renamed randStr, and the rest is wrapped, e.g. {"ret":0,"randstr":"r"} gives
	 * {"tyData":{"randStr":"r"}}. Unparseable input or a non-numeric ret returns "".
	 */
	public static String handleCaptureRes(String data) {
		try {
			JSONObject jObject = new JSONObject(data);
			if (jObject.has("ret")) {
				int resCode = jObject.getInt("ret");
				if (0 != resCode) {
					return String.valueOf(resCode);
				}
			}

			jObject.remove("appid");
			jObject.remove("ret");

			if (jObject.has("randstr")) {
				String oldValue = jObject.getString("randstr");
				jObject.put("randStr", oldValue);
			}
			jObject.remove("randstr");

			JSONObject result = new JSONObject();
			result.put("tyData", jObject);
			return result.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
