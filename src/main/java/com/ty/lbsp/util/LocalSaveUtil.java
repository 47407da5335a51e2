/*
 * Stores and reads single key-value entries in one private SharedPreferences file named by
 * FILE_NAME; put picks the typed setter from the value's runtime class, and the two getters read
 * String and int entries back.
 */
package com.ty.lbsp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalSaveUtil {
    public static final String FILE_NAME = "local_data";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void put(Context context, String key, Object object) {
        // A null value is dropped without opening the file, so any existing entry for the key is
        // kept.
        if (null == object) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, such as a Double 3.5, is saved as its toString text "3.5", so
            // reading it back with getInt would throw ClassCastException.
            editor.putString(key, object.toString());
        }

        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get already sees the value.
        editor.apply();
    }


    public static String getString(Context context, String key, String defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(key, defaultObject);
    }

    public static int getInt(Context context, String key, int defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defaultObject);
    }

}
