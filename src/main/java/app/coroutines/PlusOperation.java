package app.coroutines;

import z1.y1_2;

public final class PlusOperation extends y3.a_2 implements x3.b_2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    public static final PlusOperation INSTANCE = new PlusOperation();

    public PlusOperation() {
        super(2);
    }

    @Override
    public final CoroutineContext a(CoroutineContext acc, CoroutineContext.Element element) {
        y1_2.f(acc, "acc");
        y1_2.f(element, "element");
        // Any older element with the same key is dropped, so the newer element wins.
        CoroutineContext remaining = acc.minusKey(element.getKey());
        if (remaining == EmptyCoroutineContext.INSTANCE) {
            // Only this element remains, so it stands alone rather than with an empty left.
            return element;
        }
        int i = ContinuationInterceptor.zero;
        ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) remaining.get(ContinuationInterceptor.InterceptorKey.instance);
        if (continuationInterceptor == null) {
            return new CombinedContext(remaining, element);
        }
        // Keep the interceptor last so it is found quickly
        CoroutineContext withoutInterceptor = remaining.minusKey(ContinuationInterceptor.InterceptorKey.instance);
        // The interceptor moves to element position at the head, which CombinedContext.get checks
        // first.
        return withoutInterceptor == EmptyCoroutineContext.INSTANCE ? new CombinedContext(element, continuationInterceptor) : new CombinedContext(new CombinedContext(withoutInterceptor, element), continuationInterceptor);
    }
}
