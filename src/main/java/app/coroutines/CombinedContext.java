/*
 * Immutable left-leaning list of context elements, where element is the newest entry and left
 * holds everything added before it. Lookups walk from the newest element toward the oldest. Folds
 * visit elements from oldest to newest. Equality and hashing ignore order, and removing a key
 * rebuilds only as much of the chain as it must.
 */
package app.coroutines;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContext.Element element;
    public final CoroutineContext left;

    public CombinedContext(CoroutineContext left, CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(left, "left");
        Intrinsics.checkNotNullParameter(element, "element");
        this.left = left;
        this.element = element;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        // Recurses into left first, so the operation sees elements oldest to newest; for ((A, B),
        // C) it runs op(op(op(initial, A), B), C).
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Loop instead of recursion over nested CombinedContext nodes; the newest element wins
        // when two could match.
        CombinedContext current = this;
        while (true) {
            E found = current.element.get(key);
            if (found != null) {
                return found;
            }
            CoroutineContext rest = current.left;
            if (!(rest instanceof CombinedContext)) {
                // The innermost left is a plain element or the empty context, so the lookup
                // finishes with its own get.
                return rest.get(key);
            }
            current = (CombinedContext) rest;
        }
    }

    @Override
    public int hashCode() {
        // A sum does not depend on order, which matches equals, since equals compares membership
        // and not position.
        return this.left.hashCode() + this.element.hashCode();
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // When the key is not on this element it may lie deeper, so the removal is passed on to
        // left.
        if (this.element.get(key) == null) {
            CoroutineContext newLeft = this.left.minusKey(key);
            // An unchanged left keeps this same instance. A left that becomes empty leaves the
            // lone element, so [A, B] minus A's key gives B alone. Otherwise a new node is built
            // over the shortened left.
            return newLeft == this.left ? this : newLeft == EmptyCoroutineContext.INSTANCE ? this.element : new CombinedContext(newLeft, this.element);
        }
        // A match on the newest element drops only that element; left is returned as is and is not
        // searched for another element with the same key.
        return this.left;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof CombinedContext)) {
                return false;
            }
            CombinedContext other = (CombinedContext) obj;
            // Counting starts at 2 because each node holds its own element plus a non-combined
            // left. For ((A, B), C) the cursor steps once into (A, B), giving 3.
            int ownSize = 2;
            CombinedContext otherCursor = other;
            int otherSize = 2;
            while (true) {
                CoroutineContext next = otherCursor.left;
                otherCursor = next instanceof CombinedContext ? (CombinedContext) next : null;
                if (otherCursor == null) {
                    break;
                }
                otherSize++;
            }
            CombinedContext ownCursor = this;
            while (true) {
                CoroutineContext next = ownCursor.left;
                ownCursor = next instanceof CombinedContext ? (CombinedContext) next : null;
                if (ownCursor == null) {
                    break;
                }
                ownSize++;
            }
            if (otherSize != ownSize) {
                return false;
            }
            // Same size, so equal when every element of this one is in the other
            CombinedContext current = this;
            while (true) {
                CoroutineContext.Element element = current.element;
                if (!Intrinsics.areEqual(other.get(element.getKey()), element)) {
                    return false;
                }
                CoroutineContext rest = current.left;
                if (!(rest instanceof CombinedContext)) {
                    // The innermost left is taken as an element, and its presence in the other
                    // context is the last check.
                    return Intrinsics.areEqual(other.get(((CoroutineContext.Element) rest).getKey()), (CoroutineContext.Element) rest);
                }
                current = (CombinedContext) rest;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "[" + fold("", ContextFormatter.INSTANCE) + "]";
    }
}
