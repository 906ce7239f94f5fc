// Stand-in for the store billing library's immutable list (no store service here).
package a2;

import java.util.AbstractList;

public abstract class j_2<E> extends AbstractList<E> {
}
