// Stand-in for the Kotlin two-argument function type.
package x3;

public interface b_2<P1, P2, R> {
	R a(P1 p1, P2 p2);
}
