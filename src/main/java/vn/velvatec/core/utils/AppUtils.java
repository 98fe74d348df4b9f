/*
 * Converts between dp and pixels using the screen density. It also edits Gson JsonObject trees in
 * place. Each add method inserts a key that is missing at the top level; otherwise it hands off to
 * an update method. The update methods walk nested objects and arrays recursively and replace
 * values whose keys match case-insensitively. The parseJsonArray variants carry that walk through
 * array elements. copyField moves a single top-level field into another object.
 */
package vn.velvatec.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The float cast avoids integer division, since 240/160 would give 1 instead of 1.5.
        // Example: densityDpi 480 gives a factor of 480/160 = 3.0, so 10 dp becomes 30 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertDpToPixel: at densityDpi 480, 30 px becomes 10 dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void addJsonValues(JsonObject bodyObj, String key, String value) {

        // has() matches case-sensitively, while the update walk matches case-insensitively. A key
        // that is present also triggers replacement deeper in the tree, not only at the top level.
        if (!bodyObj.has(key)) {
            bodyObj.addProperty(key, value);
        } else {
            updateJsonValues(bodyObj, key, value);
        }
    }

    public static void addJsonObject(JsonObject bodyObj, String key, JsonObject value) {
        if (!bodyObj.has(key)) {
            bodyObj.add(key, value);
        } else {
            updateJsonObject(bodyObj, key, value);
        }
    }

    public static void addJsonArray(JsonObject bodyObj, String key, JsonArray value) {
        if (!bodyObj.has(key)) {
            bodyObj.add(key, value);
        } else {
            updateJsonArray(bodyObj, key, value);
        }
    }

    /**
     * Only primitive values are replaced; a matching key that holds an object or array is
     * descended into instead. Example: {"a":{"id":"1"},"id":"2"} with key "id" and value "9" first
     * changes a.id to "9" inside the nested call. Then the top-level "id" is replaced, so both
     * become "9".
     */
    public static void updateJsonValues(JsonObject object, String key, String value) {

        Set<Map.Entry<String, JsonElement>> set = object.entrySet();

        for (Map.Entry<String, JsonElement> ent : set) {

            JsonElement jElement = ent.getValue();

            if (jElement.isJsonArray()) {

                JsonArray jArray = jElement.getAsJsonArray();

                parseJsonArray(jArray, key, value);

            } else if (jElement.isJsonObject()) {

                updateJsonValues(jElement.getAsJsonObject(), key, value);

            } else if (jElement.isJsonPrimitive()) {

                String entKey = ent.getKey();

                if (entKey.equalsIgnoreCase(key)) {

                    object.addProperty(ent.getKey(), value);

                    // The break stops this object's loop after the first match, so its later
                    // entries are not visited. It also keeps the loop from continuing after a
                    // write to the map it iterates.
                    break;
                }
            }
        }
    }

    public static void updateJsonArray(JsonObject object, String key, JsonArray value) {

        Set<Map.Entry<String, JsonElement>> set = object.entrySet();

        for (Map.Entry<String, JsonElement> ent : set) {

            JsonElement jElement = ent.getValue();

            if (jElement.isJsonArray()) {

                // A matching key holding an array is replaced and ends the loop. Otherwise the
                // array's elements are searched.
                if (ent.getKey().equalsIgnoreCase(key)) {
                    object.add(ent.getKey(), value);
                    break;
                }

                JsonArray jArray = jElement.getAsJsonArray();

                parseJsonArrayWithJsonArray(jArray, key, value);

            } else if (jElement.isJsonObject()) {

                // Unlike updateJsonObject, a matching key whose value is an object is never
                // replaced here; the walk only recurses into it.
                updateJsonArray(jElement.getAsJsonObject(), key, value);

            } else if (jElement.isJsonPrimitive()) {

                String entKey = ent.getKey();

                if (entKey.equalsIgnoreCase(key)) {

                    object.add(ent.getKey(), value);

                    break;
                }
            }
        }
    }

    public static void updateJsonObject(JsonObject object, String key, JsonObject value) {

        Set<Map.Entry<String, JsonElement>> set = object.entrySet();

        for (Map.Entry<String, JsonElement> ent : set) {

            JsonElement jElement = ent.getValue();

            if (jElement.isJsonArray()) {

                String entKey = ent.getKey();
                // In this variant a matching key is replaced whether it holds an array, an object
                // or a primitive.
                if (entKey.equalsIgnoreCase(key)) {
                    object.add(ent.getKey(), value);
                    break;
                } else {
                    JsonArray jArray = jElement.getAsJsonArray();
                    // value is a JsonObject, so this resolves to the JsonObject overload of
                    // parseJsonArray, which calls back into updateJsonObject.
                    parseJsonArray(jArray, key, value);
                }
            } else if (jElement.isJsonObject()) {
                String entKey = ent.getKey();
                if (entKey.equalsIgnoreCase(key)) {
                    object.add(ent.getKey(), value);
                    break;
                } else {
                    updateJsonObject(jElement.getAsJsonObject(), key, value);
                }
            } else if (jElement.isJsonPrimitive()) {

                String entKey = ent.getKey();

                if (entKey.equalsIgnoreCase(key)) {

                    object.add(ent.getKey(), value);

                    break;
                }
            }
        }
    }

    /**
     * Primitive and null elements are skipped. Nested arrays are walked, and objects are handed to
     * updateJsonValues.
     */
    public static void parseJsonArray(JsonArray jArray, String key, String value) {
        for (int i = 0; i < jArray.size(); i++) {
            JsonElement jElement = jArray.get(i);
            if (jElement.isJsonArray()) {
                JsonArray jArrayChild = jElement.getAsJsonArray();
                parseJsonArray(jArrayChild, key, value);
            } else if (jElement.isJsonObject()) {
                updateJsonValues(jElement.getAsJsonObject(), key, value);
            }
        }
    }

    public static void parseJsonArray(JsonArray jArray, String key, JsonObject value) {
        for (int i = 0; i < jArray.size(); i++) {
            JsonElement jElement = jArray.get(i);
            if (jElement.isJsonArray()) {
                JsonArray jArrayChild = jElement.getAsJsonArray();
                parseJsonArray(jArrayChild, key, value);
            } else if (jElement.isJsonObject()) {
                updateJsonObject(jElement.getAsJsonObject(), key, value);
            }
        }
    }

    public static void parseJsonArrayWithJsonArray(JsonArray jArray, String key, JsonArray value) {
        for (int i = 0; i < jArray.size(); i++) {
            JsonElement jElement = jArray.get(i);
            if (jElement.isJsonArray()) {
                JsonArray jArrayChild = jElement.getAsJsonArray();
                parseJsonArrayWithJsonArray(jArrayChild, key, value);
            } else if (jElement.isJsonObject()) {
                updateJsonArray(jElement.getAsJsonObject(), key, value);
            }
        }
    }

    public static void copyField(String key, JsonObject origin_data, JsonObject filter_data)
    {
        if(origin_data.has(key))
        {
            JsonElement element = origin_data.get(key);
            if(element.isJsonArray())
            {
                filter_data.add(key,element.getAsJsonArray());
            }
            else if(element.isJsonObject())
            {
                filter_data.add(key,element.getAsJsonObject());
            }
            else if(element.isJsonPrimitive())
            {
                // Primitives are stored as strings, so the number 5 becomes "5" and true becomes
                // "true". A JsonNull value matches no branch and is not copied.
                filter_data.addProperty(key,element.getAsString());
            }
        }
    }
}
