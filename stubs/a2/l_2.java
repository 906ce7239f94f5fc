// Stand-in for the store billing library's empty immutable list (no store service here).
package a2;

public final class l_2 extends j_2<Object> {
	public static final l_2 m = new l_2();

	@Override
	public Object get(int index) {
		throw new IndexOutOfBoundsException("Index: " + index);
	}

	@Override
	public int size() {
		return 0;
	}
}
