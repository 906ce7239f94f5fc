/*
 * Core contract for an immutable keyed set of elements. It supports lookup by key, a left-to-right
 * fold and removal by key. Element is a context of exactly one entry. DefaultImpls gives that
 * single-entry behaviour, and elements delegate to it.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public interface CoroutineContext {

    public interface Key<E extends Element> {
    }

    public interface Element extends CoroutineContext {

        public static final class DefaultImpls {
            public static <R> R fold(Element element, R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                Intrinsics.checkNotNullParameter(element, "element");
                Intrinsics.checkNotNullParameter(operation, "operation");
                // A single element is folded exactly once, with no recursion.
                return operation.invoke(initial, element);
            }

            public static <E extends Element> E get(Element element, Key<E> key) {
                Intrinsics.checkNotNullParameter(element, "element");
                Intrinsics.checkNotNullParameter(key, "key");
                // Keys match by equals (null-safe through Intrinsics.areEqual). Any other key
                // yields null, not an exception.
                if (Intrinsics.areEqual(element.getKey(), key)) {
                    return (E) element;
                }
                return null;
            }

            public static CoroutineContext minusKey(Element element, Key<?> key) {
                Intrinsics.checkNotNullParameter(element, "element");
                Intrinsics.checkNotNullParameter(key, "key");
                // Removing its own key leaves the empty singleton, which callers test by identity.
                // Any other key leaves the element unchanged.
                if (Intrinsics.areEqual(element.getKey(), key)) {
                    return EmptyCoroutineContext.INSTANCE;
                }
                return element;
            }
        }

        @Override
        <E extends Element> E get(Key<E> key);

        Key<?> getKey();
    }

    <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

    <E extends Element> E get(Key<E> key);

    CoroutineContext minusKey(Key<?> key);
}
