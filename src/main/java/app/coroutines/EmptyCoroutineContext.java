package app.coroutines;

import java.io.Serializable;

import z1.y1_2;

/**
 * Other classes test for emptiness with ==, so only INSTANCE should stand for the empty context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        y1_2.f(key, "key");
        return null;
    }

    @Override
    public <R> R fold(R initial, x3.b_2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        // There is nothing to visit, so the initial value comes back unchanged.
        return initial;
    }

    public int hashCode() {
        return 0;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        y1_2.f(key, "key");
        return this;
    }
}
