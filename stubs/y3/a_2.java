// Stand-in for the Kotlin lambda base: keeps the arity of the function.
package y3;

public abstract class a_2 {
	public final int arity;

	public a_2(int arity) {
		this.arity = arity;
	}
}
