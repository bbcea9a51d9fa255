/*
 * Copies property values between plain objects, string-keyed maps and JSON text by reflection over
 * fields and their get/set methods. Reading into an object walks the target's fields, finds a
 * setter named set plus the capitalised field name that takes the field's type, converts the
 * matching entry and invokes the setter, recursing for nested objects and arrays. Writing walks
 * public fields, calls each matching no-argument getter and stores atoms directly, arrays as lists
 * and other objects as nested maps. copyObject chains both directions through a temporary map.
 * Caught reflection and JSON exceptions are printed and the affected field is left unset.
 */
package com.galmera.android.utils.json;

import com.galmera.android.utils.log.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Converter {

	private static final String TAG = Converter.class.getName();

	public static void mapToObject(Map<String, Object> map, Object obj) {
		readObjectPropertyFromMap(map, obj);
	}

	/**
	 * A missing key makes get throw JSONException, which is printed and leaves obj unchanged.
	 */
	public static void jsonToObject(String json, String key, Object obj) {
		try {
			readObjectPropertyFromJson((JSONObject) new JSONObject(json).get(key),
					obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void jsonToObject(String json, Object obj) {
		try {
			readObjectPropertyFromJson(new JSONObject(json), obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void objectToMap(Object obj, Map<String, Object> map) {
		writeObjectPropertyToMap(obj, map, true);
	}

	/**
	 * Only properties that are public fields with a getter in the source, and public fields with a
	 * setter in the destination, are carried over; null source values are dropped because
	 * objectToMap passes be_null as true.
	 */
	public static void copyObject(Object objSrc, Object objDes) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		objectToMap(objSrc, map);
		mapToObject(map, objDes);
	}

	/**
	 * Uses getDeclaredFields, so private fields of obj's own class count but inherited ones do
	 * not. A field without a matching setter throws NoSuchMethodException, which is printed before
	 * the loop moves on; a null converted value leaves the field untouched. Returns true once the
	 * loop ends.
	 */
	private static boolean readObjectPropertyFromJson(JSONObject map, Object obj) {

		Field[] fields = null;

		Class<?> cls = obj.getClass();

		fields = cls.getDeclaredFields();
		if (fields == null) {
			return false;
		}

		Method m = null;
		Object objValue = null;
		for (Field field : fields) {

			m = null;
			try {
				m = cls.getDeclaredMethod(getSetterName(field.getName()),
						new Class[] { field.getType() });

				if (m == null) {
					continue;
				}

				objValue = readObjectFromJson(map, field.getType(),
						field.getName());
				if (objValue == null) {
					continue;
				}

				m.invoke(obj, objValue);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * A null key means map itself describes a new cls instance, as for array elements; otherwise
	 * the entry under key is converted according to whether cls is an atom, an array or a nested
	 * object. The object cases need cls to have an accessible no-argument constructor.
	 */
	private static Object readObjectFromJson(JSONObject map, Class<?> cls,
			String key) {

		try {
			if (key == null) {

				Object obj = cls.newInstance();
				readObjectPropertyFromJson(map, obj);

				return obj;
			}

			if (isAtomObject(cls)) {

				// Atoms are passed through as org.json stored them; opt gives null for a missing
				// key, so the caller skips the field.
				return map.opt(key);
			} else if (isArrayObject(cls)) {

				Object objMap = map.opt(key);
				if (objMap == null || objMap == JSONObject.NULL) {
					return null;
				}

				JSONArray listMap = (JSONArray) objMap;

				Object listObject = Array.newInstance(cls.getComponentType(),
						listMap.length());

				// Only the first element decides the element kind: if it is a JSONObject every
				// element is built as a component-type object, otherwise all elements are copied
				// as they are.
				if (JSONObject.class.isInstance(listMap.get(0))) {

					readArrayPropertyFromJsonArray(listMap, listObject,
							cls.getComponentType());
				} else {

					readArrayFromJsonArray(listMap, listObject,
							cls.getComponentType());
				}
				return listObject;
			} else {

				// A JSON null yields null; a missing key gets past this check, but then get throws
				// JSONException, which is caught below and also yields null.
				if (map.opt(key) == JSONObject.NULL) {
					return null;
				}
				Object obj = cls.newInstance();
				readObjectPropertyFromJson((JSONObject) map.get(key), obj);

				return obj;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Map counterpart of readObjectFromJson: an array entry must be an ArrayList and a nested
	 * object entry must be a Map.
	 */
	@SuppressWarnings("unchecked")
	private static Object readObjectFromMap(Map<String, Object> map,
			Class<?> cls, String key) {

		try {
			if (key == null) {

				Object obj = cls.newInstance();
				readObjectPropertyFromMap(map, obj);

				return obj;
			}

			if (isAtomObject(cls)) {

				return map.get(key);
			} else if (isArrayObject(cls)) {

				Object objMap = map.get(key);
				if (objMap == null) {
					return null;
				}

				ArrayList<Map<String, Object>> listMap = (ArrayList<Map<String, Object>>) objMap;

				Object listObject = Array.newInstance(cls.getComponentType(),
						listMap.size());

				// The isEmpty check sends an empty list to the copying branch, giving a
				// zero-length array; otherwise the first element decides whether elements are maps
				// to convert or values to copy.
				if (!listMap.isEmpty() && Map.class.isInstance(listMap.get(0))) {

					readArrayPropertyFromArrayList(listMap, listObject,
							cls.getComponentType());
				} else {

					readArrayFromArrayList((ArrayList<?>) listMap, listObject,
							cls.getComponentType());
				}
				return listObject;
			} else {

				Object obj = cls.newInstance();
				readObjectPropertyFromMap((Map<String, Object>) map.get(key),
						obj);

				return obj;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses getFields, which includes inherited public fields, but finds setters with
	 * getDeclaredMethod, so a setter declared only in a superclass is not found and that field is
	 * skipped without any message.
	 */
	private static boolean readObjectPropertyFromMap(Map<String, Object> map,
			Object obj) {

		Field[] fields = null;

		Class<?> cls = obj.getClass();

		fields = cls.getFields();
		if (fields == null) {
			return false;
		}

		Method m = null;
		Object objValue = null;
		for (Field field : fields) {

			m = null;
			try {
				m = cls.getDeclaredMethod(getSetterName(field.getName()),
						new Class[] { field.getType() });
			} catch (NoSuchMethodException e) {
			}

			if (m == null) {
				continue;
			}

			try {
				objValue = readObjectFromMap(map, field.getType(),
						field.getName());
				if (objValue == null) {
					continue;
				}

				m.invoke(obj, objValue);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * With be_null true, properties whose getter returns null are left out; the recursive calls
	 * pass false so nested objects keep every key.
	 */
	private static void writeObjectPropertyToMap(Object obj,
			Map<String, Object> map, boolean be_null) {

		Field[] fields = null;
		Class<?> cls = obj.getClass();

		fields = cls.getFields();
		if (fields == null) {
			return;
		}

		Method s = null;
		Object objValue = null;

		for (Field field : fields) {

			s = null;
			try {
				// getters take no arguments
				s = cls.getDeclaredMethod(getGetterName(field.getName()));
			} catch (NoSuchMethodException e) {
			}
			if (s == null) {
				continue;
			}

			try {

				Class<?> sub = field.getType();
				objValue = s.invoke(obj);
				if (objValue == null && be_null == true) {
					continue;
				}

				if (isAtomObject(sub)) {
					if (objValue != null) {
						map.put(field.getName(), objValue);
					} else {
						// With be_null false a null String is written as an empty string, e.g.
						// name=null gives "name" -> "", while other null atoms are written as null
						// with a warning.
						if (sub == String.class)
							map.put(field.getName(), "");
						else {
							Log.warn(TAG, "null value is not support for property " + field.getName());
							map.put(field.getName(), null);
						}
					}
					continue;
				} else if (isArrayObject(sub)) {

					// Each non-atom array element is written as a map, atom elements are written
					// as is; a null array becomes an empty list.
					ArrayList<Object> objBuffer = new ArrayList<Object>();
					if (objValue != null) {

						for (int i = 0; i < Array.getLength(objValue); i++) {

							if (isAtomObject(sub.getComponentType())) {
								objBuffer.add(Array.get(objValue, i));
								continue;
							}
							HashMap<String, Object> tmpMap = new HashMap<String, Object>();
							writeObjectPropertyToMap(Array.get(objValue, i),
									tmpMap, false);
							objBuffer.add(tmpMap);
						}
					}
					map.put(field.getName(), objBuffer);
					continue;
				} else {

					// A null nested object becomes an empty map rather than being left out.
					HashMap<String, Object> objBuffer = new HashMap<String, Object>();
					if (objValue != null) {

						writeObjectPropertyToMap(objValue, objBuffer, false);
					}
					map.put(field.getName(), objBuffer);
				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each map element becomes a new cls instance built through readObjectFromMap with a null key.
	 */
	private static void readArrayPropertyFromArrayList(
			ArrayList<Map<String, Object>> listMap, Object objArray,
			Class<?> cls) {

		for (int i = 0; i < listMap.size(); i++) {

			Array.set(objArray, i, readObjectFromMap(listMap.get(i), cls, null));
		}
	}

	/**
	 * Elements are stored as they are, so a value that does not fit the component type, such as an
	 * Integer into a String[], makes Array.set throw IllegalArgumentException; readObjectFromMap
	 * catches it and returns null, leaving the field unset.
	 */
	private static void readArrayFromArrayList(ArrayList<?> listMap,
			Object objArray, @SuppressWarnings("unused") Class<?> cls) {

		for (int i = 0; i < listMap.size(); i++) {

			Array.set(objArray, i, listMap.get(i));
		}
	}

	/**
	 * An element that fails is printed and stays at the array's default value, null for object
	 * components.
	 */
	private static void readArrayPropertyFromJsonArray(JSONArray jsonArray,
			Object objArray, Class<?> cls) {

		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				Array.set(objArray, i,
						readObjectFromJson((JSONObject) jsonArray.get(i), cls, null));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private static void readArrayFromJsonArray(JSONArray jsonArray,
			Object objArray, @SuppressWarnings("unused") Class<?> cls) {

		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				Array.set(objArray, i, jsonArray.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Primitives and classes in String's package (java.lang, e.g. Integer, Boolean) are atoms; a
	 * class whose package is null, which includes array classes, is not. java.util.Date, for
	 * example, is not an atom and is written as a nested map.
	 */
	private static boolean isAtomObject(Class<?> cls) {
		if (cls.isPrimitive()) {
			return true;
		}
		Package sub = cls.getPackage();
		if (sub == null) {
			return false;
		}
		return sub.equals(String.class.getPackage());
	}

	private static boolean isArrayObject(Class<?> cls) {
		return cls.isArray();
	}

	/**
	 * Only the first character is upper-cased, e.g. userName gives getUserName; boolean getters
	 * named with is are not found.
	 */
	private static String getGetterName(String raw) {
		return "get" + raw.substring(0, 1).toUpperCase() + raw.substring(1);
	}

	private static String getSetterName(String raw) {
		return "set" + raw.substring(0, 1).toUpperCase() + raw.substring(1);
	}
}
