/*
 * Exercises the lazy collection helpers in Functions, FluentIterable, Optional and
 * CollectionUtils: filtering, mapping, flattening, any/all, max, set difference and union, error
 * capture and an ordered read-only map. Laziness and short-circuiting are shown by mutating the
 * source after a view exists and by counting predicate calls.
 */
package com.quavatro.ingkee.base.utils.common.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import v6.Function1;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    /**
     * A HashSet lets set results compare by content, whatever the order.
     */
    private static Set<Integer> set(Integer... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void chainsFilterMapAndCollectionHelpers() {
        // Only the two strings starting with "I" pass the filter, giving lengths 8 and 4 in source
        // order, and max picks 8.
        FluentIterable<Integer> lengths = FluentIterable.from("Intellij", "IDEA", "Java")
                .filter(s -> s.startsWith("I"))
                .map(String::length);
        assertEquals(Arrays.asList(8, 4), lengths.toList());
        assertEquals(Integer.valueOf(8), lengths.max(Integer::compare));
        // difference of {1,2} and {2,3} is {1,3}, the elements in exactly one set, not just {1};
        // aggregate is the union.
        assertEquals(set(1, 3), Functions.difference(set(1, 2), set(2, 3)));
        assertEquals(set(1, 2, 3), Functions.aggregate(set(1, 2), set(2, 3)));
        assertEquals(Arrays.asList("1", "2"), CollectionUtils.map(Arrays.asList(1, 2), String::valueOf));
        assertEquals("VALUE", Optional.ofNullable("value").map(String::toUpperCase).orElse("none"));
    }

    @Test
    public void lazyViewsSkipRejectedRunsAndFlattenPastNullOrEmpty() {
        List<String> source = new ArrayList<>(Arrays.asList("a", null, null, "b", null));
        // The filtered view is lazy, so the "c" added to the source afterwards shows up on the
        // next toList.
        Iterable<String> nonNull = Functions.filter(source, Functions.<String>nonNull());
        assertEquals(Arrays.asList("a", "b"), Functions.toList(nonNull));
        source.add("c");
        assertEquals(Arrays.asList("a", "b", "c"), Functions.toList(nonNull));
        // The source now holds a, null, null, b, null, c. The negated filter yields the three
        // nulls across the accepted and rejected runs, then throws NoSuchElementException rather
        // than returning null.
        Iterator<String> it = Functions.filter(source, Functions.not(Functions.<String>nonNull())).iterator();
        for (int i = 0; i < 3; i++) {
            assertNull(it.next());
        }
        assertThrows(NoSuchElementException.class, it::next);
        // flatMap skips the null inner list and the empty ones, giving 1, 2, 3.
        List<List<Integer>> nested = Arrays.asList(Collections.<Integer>emptyList(), Arrays.asList(1, 2),
                null, Collections.<Integer>emptyList(), Collections.singletonList(3));
        assertEquals(Arrays.asList(1, 2, 3), Functions.toList(Functions.flatMap(nested)));
    }

    @Test
    public void decidingElementStopsAnyAndAllAndMaxKeepsFirstTie() {
        // The counter is an array so the lambda can change it.
        final int[] calls = {0};
        Function1<Integer, Boolean> even = i -> {
            calls[0]++;
            return i % 2 == 0;
        };
        // any stops at 2 after two calls and all stops at 3 after two calls, so the total of 4
        // shows neither reads past the deciding element.
        assertTrue(Functions.any(Arrays.asList(1, 2, 3, 4), even));
        assertFalse(Functions.all(Arrays.asList(2, 3, 4), even));
        assertEquals(4, calls[0]);
        // new String makes equal but distinct objects, so assertSame shows max keeps the first of
        // the tied maxima.
        String first = new String("x");
        assertSame(first, Functions.max(Arrays.asList("a", first, new String("x")), String::compareTo));
        // max over an empty iterable gives null, not an exception.
        assertNull(FluentIterable.of(Collections.<String>emptyList()).max(String::compareTo));
    }

    @Test
    public void safeActionHandsEveryThrowableToOnError() {
        final List<Throwable> seen = new ArrayList<>();
        // Even an Error thrown by the action reaches the onError callback instead of escaping
        // call.
        Functions.<String>safe(s -> { throw new AssertionError(s); }, seen::add).call("boom");
        assertEquals("boom", seen.get(0).getMessage());
        // map rejects a null source at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Functions.map(null, String::valueOf));
    }

    @Test
    public void optionalRules() {
        // The Optional rules are as follows. of rejects null, and map to null gives empty. flatMap
        // returning null throws. filter on empty never calls the predicate. get on empty throws
        // NoSuchElementException.
        assertThrows(NullPointerException.class, () -> Optional.of(null));
        assertFalse(Optional.of("a").map(s -> null).isPresent());
        assertThrows(NullPointerException.class, () -> Optional.of("a").flatMap(s -> null));
        assertEquals(Optional.empty(), Optional.<String>empty().filter(s -> { throw new AssertionError(); }));
        assertEquals("b", Optional.<String>empty().orElseGet(() -> "b"));
        assertThrows(NoSuchElementException.class, () -> Optional.empty().get());
    }

    @Test
    public void dictKeepsFirstPositionWithLastValueAndRejectsNullKeys() {
        // The duplicate key b keeps its first position but takes the last value 3. The map rejects
        // put, and a null key throws NullPointerException.
        Map<String, Integer> dict = CollectionUtils.dict(Pair.create("b", 1), Pair.create("a", 2),
                Pair.create("b", 3));
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(dict.keySet()));
        assertEquals(Integer.valueOf(3), dict.get("b"));
        assertThrows(UnsupportedOperationException.class, () -> dict.put("c", 4));
        assertThrows(NullPointerException.class, () -> CollectionUtils.dict(Pair.create(null, 1)));
    }
}
