/*
 * Thin static wrappers around Gson that turn JSON text or a JSONObject into objects or lists, and
 * objects back into JSON text. The read methods swallow parse errors and return null, while
 * Java2Json lets exceptions propagate.
 */
package com.elvonia.util;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Json解析帮助类
 */
public class JsonUtil {

    /**
     * Returns null on malformed JSON or a type mismatch, after printing the stack trace.
     */
    public static<T> T json2Java(String json, Class<T> clazz) {
        T data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static<T> T json2Java(JSONObject json, Class<T> clazz) {
        T data = null;
        try {
            Gson gson = new Gson();
            // The JSONObject is reserialized to text before Gson parses it.
            data = gson.fromJson(json.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String Java2Json(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return json;
    }


    public static <T> List<T> json2List(String json, Class<T> clazz) {
        List<T> list = null;
        try {
            Gson gson = new Gson();
            // 按元素类型的数组解析，保证列表元素为 clazz 类型
            T[] array = gson.fromJson(json, (Class<T[]>) Array.newInstance(clazz, 0).getClass());
            if (array != null) {
                // Copied into an ArrayList because Arrays.asList is fixed-size; parse failures
                // fall through silently and return null.
                list = new ArrayList<T>(Arrays.asList(array));
            }
        } catch (Exception e) {
        }

        return list;
    }
}
