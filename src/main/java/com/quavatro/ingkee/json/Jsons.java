/*
 * Shared Gson-based JSON conversion. One Gson instance is built in the static initializer, with
 * custom Boolean and Map deserializers and HTML escaping turned off. The parse methods return null
 * for empty input and for any parsing exception, so callers cannot tell a malformed document from
 * an empty one.
 */
package com.quavatro.ingkee.json;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Javabean与Json解析相关的通用方法, 使用Gson框架解析.
 */
public class Jsons {

    private static Gson gson = null;

    static {
        initGson();
    }

    private Jsons() {
    }

    @Nullable
    public static <E> E fromJson(@NonNull String json, @NonNull Type classOfT) {
        if (TextUtils.isEmpty(json) || gson == null) {
            return null;
        }

        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("解析json过程中发生异常: json: + ").append(json).append(" class: ").append(classOfT.toString());

            return null;
        }

    }

    private static void initGson() {
        BooleanDeserializer booleanDser = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();

        // Registering both the boxed and primitive boolean types, and both HashMap and Map, lets
        // fields declared either way reach the custom deserializers. Without disableHtmlEscaping,
        // Gson would write characters such as < and & as unicode escapes.
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDser)
                .registerTypeAdapter(boolean.class, booleanDser)
                .registerTypeAdapter(HashMap.class, mapDeserializer)
                .registerTypeAdapter(Map.class, mapDeserializer)
                .disableHtmlEscaping()
                .create();

    }

    @Nullable
    public static <E> E parseJson(@NonNull String data, @NonNull Class<E> clazz) {
        if (TextUtils.isEmpty(data) || gson == null) {
            return null;
        }

        try {
            return gson.fromJson(data, clazz);
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("解析json过程中发生异常: json: + ").append(data).append(" class: ").append(clazz.getName());
            return null;
        }

    }

    @Nullable
    public static <E> List<E> parseJson2List(@NonNull String data, @NonNull Class<E> clazz) {
        List<E> list;
        if (TextUtils.isEmpty(data) || gson == null) {
            return null;
        }

        try {
            // A Class alone cannot carry an element type, so ListParameterizedType describes
            // ArrayList of clazz for Gson to use on each item.
            ListParameterizedType type = new ListParameterizedType(clazz);
            list = gson.fromJson(data, type);
        } catch (Exception e) {
            list = null;
        }

        return list;
    }

    @Nullable
    public static String toJson(@Nullable Object object) {
        if (gson == null) {
            return null;
        }
        // A null object serializes to the text null rather than returning a null reference.
        return gson.toJson(object);
    }

    /**
     * A minimal ParameterizedType for ArrayList of one element type; the owner type is null
     * because ArrayList is a top-level class.
     */
    public final static class ListParameterizedType implements ParameterizedType {

        private final Type type;

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        private ListParameterizedType(Type type) {
            this.type = type;
        }
    }

}
