package vn.velvatec.member.utils;

import com.google.gson.Gson;

public class Constants {
    /**
     * The same Gson as vn.velvatec.core.utils.Constants.GSON, so core and member code serialise
     * with one instance and one configuration.
     */
    public static final Gson GSON = vn.velvatec.core.utils.Constants.GSON;
}
