// Stand-in for the Kotlin intrinsics: the parameter null check and null-safe equality.
package z1;

public class y1_2 {
	// Throws when a non-null parameter is null
	public static void f(Object value, String name) {
		if (value == null) {
			throw new NullPointerException("Parameter specified as non-null is null: " + name);
		}
	}

	public static boolean a(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}
}
