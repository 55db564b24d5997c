/*
 * Static combinators over iterables, sets and single-argument callbacks. filter, map and flatMap
 * return lazy iterables: their iterator() opens a new source iterator on each call and runs the
 * predicate or transform only as elements are pulled. toList, toSet, max, all, any and foreach
 * walk the input at once. The set helpers copy into new HashSets and leave their inputs unchanged.
 * The Action1 helpers give shared no-op and stack-trace-printing actions, plus wrappers that send
 * any Throwable from an action to an error handler.
 */
package com.quavatro.ingkee.base.utils.common.func;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.base.utils.Objects;
import com.quavatro.ingkee.base.utils.guava.AbstractIterator;
import com.quavatro.ingkee.base.utils.mechanism.helper.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import v6.Action1;
import v6.Function1;

/**
 * Example:
 * > filter(Arrays.asList("Intellij", "IDEA", "Java"), new Function1<String, Boolean>() {
 *      @Override
 *      public Boolean call(String s) {
 *          return s.startsWith("I");
 *      }
 *   }) ->
 *
 * > ["Intellij", "IDEA"]
 *
 */
public class Functions {

    /**
     * Raw type, so emptyAction1 can hand out this one shared instance for every element type. It
     * ignores its argument.
     */
    private final static Action1 EMPTY_ACTION1 = new Action1() {
        @Override
        public void call(Object o) {
        }
    };

    private final static Action1<Throwable> LOG_ERROR = new Action1<Throwable>() {
        @Override
        public void call(Throwable t) {
                t.printStackTrace();
        }
    };

    public static <T> Set<T> aggregate(Set<T> set1, Set<T> set2) {
        // The union is built in a new HashSet, so {1,2} and {2,3} give {1,2,3}, and neither
        // argument is modified.
        Set<T> result = new HashSet<>(set1);
        result.addAll(set2);
        return result;
    }

    public static <T> boolean all(Iterable<? extends T> iterable, Function1<T, Boolean> precondition) {
        for (T item : iterable) {
            // Stops at the first false, and an empty iterable yields true.
            if (!precondition.call(item)) {
                return false;
            }
        }
        return true;
    }

    public static <T> boolean any(Iterable<? extends T> iterable, Function1<T, Boolean> precondition) {
        for (T item : iterable) {
            // Stops at the first true, and an empty iterable yields false.
            if (precondition.call(item)) {
                return true;
            }
        }
        return false;
    }


    public static <T> Set<T> difference(Set<T> set1, Set<T> set2) {
        // Union minus intersection, which leaves the elements that are in exactly one set. For
        // {1,2,3} and {2,3,4}, {1,2,3,4} minus {2,3} gives {1,4}.
        Set<T> result = aggregate(set1, set2);
        Set<T> intersection = intersection(set1, set2);
        result.removeAll(intersection);
        return result;
    }

    public static <T> Action1<T> emptyAction1() {
        // The unchecked cast does no harm because the shared action never uses its argument.
        return (Action1<T>) EMPTY_ACTION1;
    }

    public static <T> Function1<T, Boolean> equal(final T t) {
        return new Function1<T, Boolean>() {
            @Override
            public Boolean call(T t1) {
                return Objects.equals(t, t1);
            }
        };
    }

    /**
     * Returns a Iterable filter to filter out element in Iterable
     *
     * @param source
     * @param predicate
     * @param <T>
     * @return
     */
    public static <T> Iterable<T> filter(final Iterable<? extends T> source, final Function1<T, Boolean> predicate) {
        return new Iterable<T>() {
            @Override
            @NonNull
            public Iterator<T> iterator() {
                // Taken inside iterator(), so each traversal restarts from the source instead of
                // sharing one exhausted iterator.
                final Iterator<? extends T> iterator = source.iterator();
                return new AbstractIterator<T>() {
                    @Override
                    public T computeNext() {
                        // Skips rejected elements until one passes. If the source runs out first,
                        // endOfData() ends the sequence.
                        while (iterator.hasNext()) {
                            T next = iterator.next();
                            if (predicate.call(next)) {
                                return next;
                            }
                        }
                        return endOfData();
                    }
                };
            }
        };
    }

    public static <T extends Iterable<R>, R> Iterable<R> flatMap(Iterable<T> iterable) {
        // Identity transform: each outer element is already the inner iterable to flatten, so
        // [[1,2],[],[3]] gives 1,2,3.
        return flatMap(iterable, new Function1<T, Iterable<R>>() {
            @Override
            public Iterable<R> call(T iterable) {
                return iterable;
            }
        });
    }

    public static <T, R> Iterable<R> map(final Iterable<T> iterable, final Function1<T, R> transform) {
        // Both arguments are checked when the view is built, not when it is traversed.
        Contract.require(iterable != null);
        Contract.require(transform != null);
        return new Iterable<R>() {
            @Override
            @NonNull
            public Iterator<R> iterator() {
                final Iterator<T> iterator = iterable.iterator();
                return new AbstractIterator<R>() {
                    @Override
                    public R computeNext() {
                        if (iterator.hasNext()) {
                            // transform runs once per pulled element, so it runs again on every
                            // new traversal.
                            return transform.call(iterator.next());
                        }
                        return endOfData();
                    }
                };
            }
        };

    }


    public static <T extends Iterable, R> Iterable<R> flatMap(final Iterable<T> iterable, final Function1<T, Iterable<R>> transform) {
        // Each iterator() takes its own outer iterator and inner position, so the result can be
        // traversed more than once.
        return new Iterable<R>() {
            @Override
            @NonNull
            public Iterator<R> iterator() {
                final Iterator<T> outIter = iterable.iterator();
                return new AbstractIterator<R>() {
                    // Iterator over the inner iterable now being drained. It stays null until the
                    // first non-null inner iterable is reached.
                    private Iterator<R> curFlatIter;

                    @Override
                    public R computeNext() {
                        // The current inner iterator is drained before the outer one moves on.
                        if (curFlatIter != null && curFlatIter.hasNext()) {
                            return curFlatIter.next();
                        }

                        while (outIter.hasNext()) {
                            T outE = outIter.next();
                            Iterable<R> tmpIterable = transform.call(outE);
                            // A null inner iterable is skipped, and an empty one falls through to
                            // the next outer element, so [[1],null,[],[2]] yields 1 then 2.
                            if (tmpIterable != null) {
                                curFlatIter = tmpIterable.iterator();
                                if (curFlatIter.hasNext()) {
                                    return curFlatIter.next();
                                }
                            }
                        }

                        // Reached only when the outer iterator is exhausted and no inner element
                        // remains.
                        return endOfData();
                    }
                };
            }
        };
    }

    public static <T> void foreach(Iterable<? extends T> iterable, Action1<T> action) {
        Contract.require(iterable != null);
        Contract.require(action != null);
        for (T item : iterable) {
            action.call(item);
        }
    }

    public static <T> Set<T> intersection(Set<T> set1, Set<T> set2) {
        // set1 is copied so retainAll does not change the caller's set. For {1,2,3} and {2,3,4}
        // the result is {2,3}.
        Set<T> set1Clone = new HashSet<>(set1);
        set1Clone.retainAll(set2);
        return set1Clone;
    }

    public static Action1<Throwable> logError() {
        return LOG_ERROR;
    }

    public static <T> T max(Iterable<? extends T> iterable, Comparator<T> comparator) {
        Iterator<? extends T> iterator = iterable.iterator();
        // An empty iterable yields null.
        if (!iterator.hasNext()) {
            return null;
        }
        T cur = iterator.next();
        while (iterator.hasNext()) {
            T tmp = iterator.next();
            // Only a strictly greater element replaces cur, so among equal maxima the first one
            // wins. Comparing by length, ab, cd, e returns ab.
            if (comparator.compare(tmp, cur) > 0) {
                cur = tmp;
            }
        }
        return cur;
    }

    public static <T> Function1<T, Boolean> nonNull() {
        return new Function1<T, Boolean>() {
            @Override
            public Boolean call(T t) {
                return t != null;
            }
        };
    }

    public static <T> Function1<T, Boolean> not(final Function1<T, Boolean> predicate) {
        return new Function1<T, Boolean>() {
            @Override
            public Boolean call(T t) {
                return !predicate.call(t);
            }
        };
    }

    public static Action1<Throwable> report2Bugly(final String tag) {
        Contract.require(tag != null);
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable err) {
                // Reporting is currently a no-op
            }
        };
    }

    public static <T> Action1<T> safe(Action1<T> action) {
        Contract.require(action != null);
        // Errors from action are passed to logError, which prints the stack trace.
        return safe(action, logError());
    }

    public static <T> Action1<T> safe(final Action1<T> current, final Action1<Throwable> onError) {
        Contract.require(current != null);
        Contract.require(onError != null);
        return new Action1<T>() {
            @Override
            public void call(T t) {
                // Catching Throwable sends Errors as well as exceptions from current to onError
                // instead of letting them reach the caller.
                try {
                    current.call(t);
                } catch (Throwable err) {
                    onError.call(err);
                }
            }
        };
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        // An existing List comes back as the same object, not a copy, so changes made through the
        // result reach the input.
        if (iterable instanceof List) {
            return (List<T>) iterable;
        }
        if (iterable instanceof Collection<?>) {
            // Other collections are copied in one step into a new ArrayList, in their iteration
            // order.
            return new ArrayList<>((Collection<T>) iterable);
        }
        // Plain iterables, such as the lazy views from filter and map, are walked once here, and
        // that is when their callbacks run.
        List<T> result = new ArrayList<>();
        for (T item : iterable) {
            result.add(item);
        }
        return result;
    }

    public static <T> Set<T> toSet(Iterable<T> iterable) {
        if (iterable instanceof Set<?>) {
            // An existing Set comes back as the same object, not a copy.
            return (Set<T>) iterable;
        }
        if (iterable instanceof Collection<?>) {
            // Other collections are deduplicated into a new HashSet, so [a,b,a] becomes {a,b} with
            // no defined order.
            return new HashSet<>((Collection<T>) iterable);
        }
        Set<T> result = new HashSet<>();
        for (T item : iterable) {
            result.add(item);
        }
        return result;
    }




}
