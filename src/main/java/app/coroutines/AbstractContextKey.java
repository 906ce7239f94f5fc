/*
 * Key for an element type E that is a subtype of a base element type B. It keeps a cast function
 * and the outermost key of the base chain, so subtype keys can be related back to one root key.
 */
package app.coroutines;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final Function1<CoroutineContext.Element, E> liftFunction;
    public final CoroutineContext.Key<?> topKey;

    public AbstractContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        this.liftFunction = (Function1<CoroutineContext.Element, E>) safeCast;
        // Nested keys collapse to the root: if baseKey is itself an AbstractContextKey, its topKey
        // is reused, so every key in a chain shares one topKey.
        this.topKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topKey : baseKey;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.liftFunction.invoke(element);
    }
}
