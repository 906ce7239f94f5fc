// Stand-in for the store billing library's product query entry (no store service here): the product id.
package z0;

public final class n_2 {
	public final String a;

	public n_2(String sku) {
		a = sku;
	}
}
