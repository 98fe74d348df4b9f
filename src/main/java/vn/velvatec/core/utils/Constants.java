/*
 * Holds one shared Gson instance with default settings for the app.
 */
package vn.velvatec.core.utils;

import com.google.gson.Gson;

public class Constants {
    public static final Gson GSON = new Gson();
}
