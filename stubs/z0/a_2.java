// Stand-in for the store billing library's setup listener (no store service here).
package z0;

public interface a_2 {
	void a(c_2 result);
}
