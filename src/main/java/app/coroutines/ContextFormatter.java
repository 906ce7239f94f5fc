/*
 * Fold step used by CombinedContext.toString to join elements into a comma-separated list. The
 * first element is written with no separator. For A, B and C the result is "A, B, C".
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ContextFormatter extends Lambda<String> implements Function2<String, CoroutineContext.Element, String> {
    public static final ContextFormatter INSTANCE = new ContextFormatter();

    public ContextFormatter() {
        // Arity 2 for the Kotlin lambda base class, matching the two arguments of invoke.
        super(2);
    }

    @Override
    public final String invoke(String acc, CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");
        // An empty accumulator means no element has been written yet. The element's own toString
        // is used as text.
        return acc.length() == 0 ? element.toString() : acc + ", " + element;
    }
}
