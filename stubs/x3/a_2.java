// Stand-in for the Kotlin one-argument function type.
package x3;

public interface a_2<P, R> {
	R c(P p);
}
