/*
 * Collects the concrete classes used as type arguments in the interfaces that an object's class
 * directly implements.
 */
package com.wellara.core.network.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ReflectUtils {
    @NonNull
    public static ArrayList<Class<?>> getGenericClasses(@Nullable Object object) {
        ArrayList<Class<?>> genericClazz = new ArrayList<>();
        // A null object, no interfaces or a reflection error all give an empty list.
        if (object == null) return genericClazz;
        Class<?> clazz = object.getClass();
        Type[] types;
        try {
            types = clazz.getGenericInterfaces();
            if (types.length <= 0) {
                return genericClazz;
            }
        } catch (Throwable e) {
            return genericClazz;
        }

        // Only parameterized interfaces count. For example, an object whose class implements
        // NetworkCallbackV2<String> gives [String.class]. Type arguments that are type variables,
        // wildcards or parameterized types are skipped.
        for (Type type : types) {
            if (type instanceof ParameterizedType) {
                Type[] genericType = null;
                try {
                    genericType = ((ParameterizedType) type).getActualTypeArguments();
                } catch (Throwable ignore) {
                }
                if (genericType != null) {
                    for (Type t : genericType) {
                        if (t instanceof Class<?>) {
                            genericClazz.add((Class<?>) t);
                        } else if (t instanceof GenericArrayType) {
                            // A generic array argument is turned into its array class by creating
                            // a zero-length array of the component type.
                            Class<?> c = Array
                                    .newInstance((Class<?>) ((GenericArrayType) t).getGenericComponentType(), 0)
                                    .getClass();
                            genericClazz.add(c);
                        }
                    }
                }
            }
        }
        return genericClazz;
    }
}
