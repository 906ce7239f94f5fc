package app.coroutines;

public interface ContinuationInterceptor extends CoroutineContext.Element {
    // Not a compile-time constant, so reading it initializes this interface
    public static final int zero = initZero();

    static int initZero() {
        return 0;
    }

    /**
     * One shared key instance; PlusOperation looks up the interceptor with it.
     */
    public static final class InterceptorKey implements CoroutineContext.Key<ContinuationInterceptor> {
        public static final InterceptorKey instance = new InterceptorKey();
    }
}
