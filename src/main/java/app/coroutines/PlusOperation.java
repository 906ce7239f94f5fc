/*
 * Fold step behind AbstractContextElement.plus. It adds one element to an accumulated context, and
 * an element with the same key is replaced. Any interceptor is kept as the outermost, newest node,
 * so CombinedContext.get reaches it first.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlusOperation extends Lambda<CoroutineContext> implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    public static final PlusOperation INSTANCE = new PlusOperation();

    public PlusOperation() {
        super(2);
    }

    @Override
    public final CoroutineContext invoke(CoroutineContext acc, CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");
        // Removes any older element with the same key, so the incoming element replaces it instead
        // of duplicating it.
        CoroutineContext remaining = acc.minusKey(element.getKey());
        if (remaining == EmptyCoroutineContext.INSTANCE) {
            // Nothing else is left, so the element stands alone without a wrapper node.
            return element;
        }
        ContinuationInterceptor continuationInterceptor = remaining.get(ContinuationInterceptor.InterceptorKey.instance);
        if (continuationInterceptor == null) {
            // No interceptor to move, so the element is simply appended as the newest entry.
            return new CombinedContext(remaining, element);
        }
        // Keep the interceptor last so it is found quickly
        CoroutineContext withoutInterceptor = remaining.minusKey(ContinuationInterceptor.InterceptorKey.instance);
        return withoutInterceptor == EmptyCoroutineContext.INSTANCE ? new CombinedContext(element, continuationInterceptor) : new CombinedContext(new CombinedContext(withoutInterceptor, element), continuationInterceptor);
    }
}
