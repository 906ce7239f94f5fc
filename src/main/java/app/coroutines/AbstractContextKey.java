package app.coroutines;

import z1.y1_2;

public abstract class AbstractContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final x3.a_2<CoroutineContext.Element, E> liftFunction;
    public final CoroutineContext.Key<?> topKey;

    public AbstractContextKey(CoroutineContext.Key<B> baseKey, x3.a_2<? super CoroutineContext.Element, ? extends E> safeCast) {
        y1_2.f(baseKey, "baseKey");
        this.liftFunction = (x3.a_2<CoroutineContext.Element, E>) (x3.a_2) safeCast;
        // Chained keys all share the root base key: topKey is copied from an AbstractContextKey
        // base, so it is never an AbstractContextKey itself.
        this.topKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topKey : baseKey;
    }

    public final E tryCast(CoroutineContext.Element element) {
        y1_2.f(element, "element");
        return (E) this.liftFunction.c(element);
    }
}
