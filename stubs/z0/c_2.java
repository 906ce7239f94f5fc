// Stand-in for the store billing library's result (no store service here): its response code.
package z0;

public final class c_2 {
	public int a;
}
