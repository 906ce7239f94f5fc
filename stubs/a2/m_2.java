// Stand-in for the store billing library's empty list holder (no store service here): the empty immutable list, raw so any element type takes it.
package a2;

public final class m_2 {
	@SuppressWarnings("rawtypes")
	public static final j_2 o = l_2.m;
}
