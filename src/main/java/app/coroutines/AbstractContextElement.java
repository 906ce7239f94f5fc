/*
 * Base class for a context element that is its own single-entry context, holding the key it is
 * stored under. Lookup, folding and key removal all go through the single-element rules in
 * CoroutineContext.Element.DefaultImpls. plus merges another context into this element through
 * PlusOperation.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextElement implements CoroutineContext.Element {
    /**
     * Identity of the element in any context; get and minusKey on this element match only when a
     * requested key equals this one.
     */
    private final CoroutineContext.Key<?> key;

    /**
     * Folds the argument's elements onto this element, so any element in context that shares this
     * element's key replaces it. The empty singleton is recognised by identity and returns this
     * unchanged.
     */
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context == EmptyCoroutineContext.INSTANCE ? this : context.fold(this, PlusOperation.INSTANCE);
    }

    public AbstractContextElement(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }
}
