/*
 * Static helpers that build read-only maps and pairs with checked keys, treat a null collection as
 * empty, and map a list eagerly into a new list.
 */
package com.quavatro.ingkee.base.utils.collection;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.base.utils.guava.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import v6.Function1;

/**
 * Collection相关的工具方法
 */
public class CollectionUtils {

    /**
     * Throws, so the class cannot be instantiated, not even through reflection.
     */
    private CollectionUtils() {
        throw new AssertionError();
    }

    // region creation

    @SafeVarargs
    public static <K, V> Map<K, V> dict(@NonNull Pair<K, V>... pairs) {
        // LinkedHashMap keeps the order of the pairs. A repeated key keeps its first position but
        // takes the later value, so (a,1),(b,2),(a,3) gives {a=3, b=2}.
        Map<K, V> cur = new LinkedHashMap<>();
        for (Pair<K, V> p : pairs) {
            cur.put(Preconditions.checkNotNull(p.first), p.second);
        }
        return Collections.unmodifiableMap(cur);
    }

     // endregion


    public static <V> boolean isEmpty(Collection<V> collection) {
        return collection == null || collection.isEmpty();
    }

    // region transform

     public static <F, T> List<T> map(@NonNull List<F> list, Function1<? super F, T> f) {
        // The new list is sized to the input, and f runs once per element, in order, before the
        // method returns.
        List<T> res = new ArrayList<>(list.size());
        for (F  cur : list) {
            res.add(f.call(cur));
        }
        return res;
    }

     // endregion


     public static <K, V> Pair<K, V> pair(@NonNull K k, V v) {
        return Pair.create(Preconditions.checkNotNull(k), v);
    }

}
