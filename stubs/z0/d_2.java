// Stand-in for the store billing library's acknowledge parameters (no store service here): the purchase token.
package z0;

public final class d_2 {
	public String a;
}
