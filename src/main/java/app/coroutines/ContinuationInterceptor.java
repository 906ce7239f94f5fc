/*
 * Marker element type for an interceptor, stored under the one shared InterceptorKey.instance key.
 */
package app.coroutines;

public interface ContinuationInterceptor extends CoroutineContext.Element {
    public static final class InterceptorKey implements CoroutineContext.Key<ContinuationInterceptor> {
        /**
         * Single key object; PlusOperation looks up and removes the interceptor with it.
         */
        public static final InterceptorKey instance = new InterceptorKey();
    }
}
