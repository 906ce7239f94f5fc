/*
 * Callback contract that carries a context and receives a result through resumeWith.
 */
package app.coroutines;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
