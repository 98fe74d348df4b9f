/*
 * Edits and searches Gson JSON trees in place, and converts between JSON and objects. The add
 * methods write a key at the top level when it's absent; otherwise they hand off to an update walk
 * that descends through nested objects and, through the parseJsonArray variants, through arrays,
 * replacing members whose key matches ignoring case. The get methods walk the same way but match
 * keys exactly and collect every hit depth-first, outer before inner, and the single-value getters
 * return the first of those. Conversions go through the shared Constants.GSON instance.
 */
package vn.velvatec.member.utils;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtils {
    public static String TAG = "JsonUtils";

    /**
     * has() is case-sensitive, so the walk runs only when key itself is present, and it then also
     * rewrites nested primitives matching ignoring case. For example, adding "name"="c" to
     * {"user":{"name":"a"},"name":"b"} sets both to "c". A top-level member holding an object or
     * array is searched, not replaced.
     */
    public static void addJsonValues(JsonObject jsObj, String key, String value) {
        if (!jsObj.has(key)) {
            jsObj.addProperty(key, value);
        } else {
            // Key đã tồn tại thì cập nhật giá trị của key
            updateJsonValues(jsObj, key, value);
        }
    }

    /**
     * When key exists, updateJsonObject replaces a matching member whatever it holds.
     */
    public static void addJsonObject(JsonObject jsObj, String key, JsonObject value) {
        if (!jsObj.has(key)) {
            jsObj.add(key, value);
        } else {
            // Key đã tồn tại thì cập nhật giá trị của key
            updateJsonObject(jsObj, key, value);
        }
    }

    /**
     * If the existing member under key is an object, updateJsonArray searches inside it instead of
     * replacing it.
     */
    public static void addJsonArray(JsonObject jsObj, String key, JsonArray value) {
        if (!jsObj.has(key)) {
            jsObj.add(key, value);
        } else {
            // Key đã tồn tại thì cập nhật giá trị của key
            updateJsonArray(jsObj, key, value);
        }
    }

    /**
     * Depth-first over every member, arrays and objects included. Only a primitive member whose
     * key matches ignoring case gets the new string. JsonNull members fit no branch and stay as
     * they are, even under a matching key.
     */
    public static void updateJsonValues(JsonObject jsObj, String key, String value) {
        Set<Map.Entry<String, com.google.gson.JsonElement>> entrySet = jsObj.entrySet();//will return members of your object
        for (Map.Entry<String, com.google.gson.JsonElement> entry : entrySet) {
            JsonElement jsElement = entry.getValue();
            if (jsElement.isJsonArray()) {
                parseJsonArray(jsElement.getAsJsonArray(), key, value);
            } else if (jsElement.isJsonObject()) {
                updateJsonValues(jsElement.getAsJsonObject(), key, value);
            } else if (jsElement.isJsonPrimitive()) {
                // The break ends this object's scan at its first match, in insertion order, so in
                // {"A":1,"a":2} only "A" changes. Nested objects seen before the match have
                // already been updated, and members after it aren't searched.
                if (entry.getKey().equalsIgnoreCase(key)) {
                    jsObj.addProperty(entry.getKey(), value);
                    break;
                }
            }
        }
    }

    /**
     * Same walk as updateJsonValues. A matching primitive or array member is swapped for the array
     * value.
     */
    public static void updateJsonArray(JsonObject jsObj, String key, JsonArray value) {
        Set<Map.Entry<String, JsonElement>> entrySet = jsObj.entrySet();//will return members of your object
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement jsElement = entry.getValue();
            if (jsElement.isJsonArray()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    jsObj.add(entry.getKey(), value);
                    break;
                }
                parseJsonArrayWithJsonArray(jsElement.getAsJsonArray(), key, value);
            } else if (jsElement.isJsonObject()) {
                // An object member is descended into even when its own key matches.
                updateJsonArray(jsElement.getAsJsonObject(), key, value);
            } else if (jsElement.isJsonPrimitive()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    jsObj.add(entry.getKey(), value);
                    break;
                }
            }
        }
    }

    /**
     * Unlike the other update walks, a matching key is replaced whatever its member holds: array,
     * object or primitive. Otherwise arrays and objects are searched deeper.
     */
    public static void updateJsonObject(JsonObject jsObj, String key, JsonObject value) {
        Set<Map.Entry<String, JsonElement>> entrySet = jsObj.entrySet();//will return members of your object
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement jsElement = entry.getValue();
            if (jsElement.isJsonArray()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    jsObj.add(entry.getKey(), value);
                    break;
                } else
                    parseJsonArray(jsElement.getAsJsonArray(), key, value);
            } else if (jsElement.isJsonObject()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    jsObj.add(entry.getKey(), value);
                    break;
                } else
                    updateJsonObject(jsElement.getAsJsonObject(), key, value);
            } else if (jsElement.isJsonPrimitive()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    jsObj.add(entry.getKey(), value);
                    break;
                }
            }
        }
    }

    /**
     * Array elements have no keys, so primitives and nulls in the array are skipped. Each object
     * in the array goes to updateJsonValues, so all of them are updated, not just the first.
     */
    public static void parseJsonArray(JsonArray jsArray, String key, String value) {
        for (int i = 0; i < jsArray.size(); i++) {
            JsonElement jsElement = jsArray.get(i);
            if (jsElement.isJsonArray()) {
                parseJsonArray(jsElement.getAsJsonArray(), key, value);
            } else if (jsElement.isJsonObject()) {
                updateJsonValues(jsElement.getAsJsonObject(), key, value);
            }
        }
    }

    public static void parseJsonArray(JsonArray jsArray, String key, JsonObject value) {
        for (int i = 0; i < jsArray.size(); i++) {
            JsonElement jsElement = jsArray.get(i);
            if (jsElement.isJsonArray()) {
                parseJsonArray(jsElement.getAsJsonArray(), key, value);
            } else if (jsElement.isJsonObject()) {
                updateJsonObject(jsElement.getAsJsonObject(), key, value);
            }
        }
    }

    public static void parseJsonArrayWithJsonArray(JsonArray jsArray, String key, JsonArray value) {
        for (int i = 0; i < jsArray.size(); i++) {
            JsonElement jsElement = jsArray.get(i);
            if (jsElement.isJsonArray()) {
                parseJsonArrayWithJsonArray(jsElement.getAsJsonArray(), key, value);
            } else if (jsElement.isJsonObject()) {
                updateJsonArray(jsElement.getAsJsonObject(), key, value);
            }
        }
    }

    /**
     * Returns the first hit in outer-before-inner order, or null when nothing under str converts.
     * T is inferred by the caller and isn't checked against type.
     */
    public static <T> T getValueInJsonObject(JsonObject jsonObject, String str, Type type) {
        List<T> lists = getValuesInJsonObject(jsonObject, str, type);
        if (lists.size() > 0) {
            return lists.get(0);
        }
        return null;
    }

    /**
     * Keys match exactly and case-sensitively, unlike the update walks. A matching value that
     * Constants.GSON can't turn into type is dropped silently. The walk still descends into a
     * matched value, so members nested under the same key are collected after the outer one.
     */
    public static <T> List<T> getValuesInJsonObject(JsonObject jsonObject, String str, Type type) {
        List<T> listValues = new ArrayList<>();

        Iterator<String> myKeys = jsonObject.keySet().iterator();

        while (myKeys.hasNext()) {
            String k = myKeys.next();

            JsonElement mJsonElement = jsonObject.get(k);
            if (k.equals(str)) {
                try {
                    listValues.add(Constants.GSON.fromJson(mJsonElement, type));
                } catch (Exception ignored) {
                }
            }
            if (mJsonElement instanceof JsonObject) {
                listValues.addAll(getValuesInJsonObject((JsonObject) mJsonElement, str, type));
            } else if (mJsonElement instanceof JsonArray) {
                listValues.addAll(getValuesInJsonArray((JsonArray) mJsonElement, str, type));
            }
        }
        return listValues;
    }

    /**
     * Primitives directly in an array have no key and never match; only objects inside, at any
     * depth, are searched.
     */
    public static <T> List<T> getValuesInJsonArray(JsonArray jsonArray, String str, Type type) {
        List<T> listValues = new ArrayList<>();

        Iterator<JsonElement> iteratorJsElement = jsonArray.iterator();
        while (iteratorJsElement.hasNext()) {
            JsonElement jsonElement = iteratorJsElement.next();
            if (jsonElement instanceof JsonArray) {
                listValues.addAll(getValuesInJsonArray((JsonArray) jsonElement, str, type));
            } else if (jsonElement instanceof JsonObject) {
                listValues.addAll(getValuesInJsonObject((JsonObject) jsonElement, str, type));
            }
        }
        return listValues;
    }

    public static String getStringValueInJsonObject(JsonObject jsonObject, String str) {
        List<String> lists = getStringValuesInJsonObject(jsonObject, str);
        if (lists.size() > 0) {
            return lists.get(0);
        }
        return null;
    }

    /**
     * Same walk as getValuesInJsonObject, but values come from getAsString. Gson throws for
     * objects and nulls there, so those hits are dropped, while numbers and booleans come back as
     * text. For example, {"a":{"a":"x"}} gives ["x"].
     */
    public static List<String> getStringValuesInJsonObject(JsonObject jsonObject, String str) {
        List<String> listValues = new ArrayList<>();

        Iterator<String> myKeys = jsonObject.keySet().iterator();
        while (myKeys.hasNext()) {
            String k = myKeys.next();
            JsonElement mJsonElement = jsonObject.get(k);
            if (k.equals(str)) {
                try {
                    listValues.add(mJsonElement.getAsString());
                } catch (Exception ignored) {
                }
            }
            if (mJsonElement instanceof JsonObject) {
                listValues.addAll(getStringValuesInJsonObject((JsonObject) mJsonElement, str));
            } else if (mJsonElement instanceof JsonArray) {
                listValues.addAll(getStringValuesInJsonArray((JsonArray) mJsonElement, str));
            }
        }
        return listValues;
    }

    public static List<String> getStringValuesInJsonArray(JsonArray jsonArray, String str) {
        List<String> listValues = new ArrayList<>();

        Iterator<JsonElement> iteratorJsElement = jsonArray.iterator();
        while (iteratorJsElement.hasNext()) {
            JsonElement jsonElement = iteratorJsElement.next();
            if (jsonElement instanceof JsonArray) {
                listValues.addAll(getStringValuesInJsonArray((JsonArray) jsonElement, str));
            } else if (jsonElement instanceof JsonObject) {
                listValues.addAll(getStringValuesInJsonObject((JsonObject) jsonElement, str));
            }
        }
        return listValues;
    }

    public static <T> String convertListObjToString(List<T> listObj) {
        return Constants.GSON.toJson(listObj, new TypeToken<List<T>>() {
        }.getType());
    }

    /**
     * Declaring the type as Object lets Gson pick the adapter from clsObj's runtime class.
     */
    public static String convertObjToString(Object clsObj) {
        return Constants.GSON.toJson(clsObj, new TypeToken<Object>() {
        }.getType());
    }

    /**
     * Round-trips through text so Constants.GSON's mapping for cls applies. Gson's fromJson throws
     * JsonSyntaxException when the shape doesn't fit cls.
     */
    public static <T> T convertJsonToObject(JsonObject jsonObject, Class<T> cls) {
        String jsonString = Constants.GSON.toJson(jsonObject);
        if (jsonString == null || jsonString.isEmpty()) return null;
        return Constants.GSON.fromJson(jsonString, cls);
    }

    /**
     * Returns the first non-null, non-empty string in list order, or "" when there is none,
     * including for an empty list. A null list throws.
     */
    public static String getValueInList(List<String> list) {
        for (String item: list) {
            if (item != null && !item.isEmpty()) {
                return item;
            }
        }
        return "";
    }

    /**
     * Logs each item at debug level under TAG, on its own line between "[" and "]" lines.
     */
    public static void printList(List<String> list) {
        Log.d(TAG, "[");
        for (String item: list) {
            Log.d(TAG, item);
        }
        Log.d(TAG, "]");
    }
}
