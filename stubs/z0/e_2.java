// Stand-in for the store billing library's acknowledge listener (no store service here).
package z0;

public interface e_2 {
	void a(c_2 result);
}
