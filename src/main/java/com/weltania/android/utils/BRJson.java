/*
 * Dumps an object's own fields into a JSON string for log output.
 */
package com.weltania.android.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class BRJson {

    /**
     * 对象的字段转为JSON（用于日志）
     */
    public static String toJson(Object object) {
        JSONObject json = new JSONObject();
        try {
            // Only fields declared on the object's own class are read, not inherited ones, and
            // static fields are skipped.
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // Every value goes through String.valueOf, so null fields appear as "null" and
                    // enums by name.
                    json.put(field.getName(), String.valueOf(field.get(object)));
                }
            }
        } catch (Exception e) {
            // On failure the fields gathered so far are still returned, and a null object gives
            // "{}".
            BRLogger.w(e);
        }
        return json.toString();
    }
}
