/*
 * Checks how contexts built from keyed elements combine. plus keeps one element per key, and the
 * interceptor element is placed after the others. minusKey removes by key and returns the same
 * object when there is nothing to remove. Equality and hashCode do not depend on element order.
 * Named elements print their text, so toString shows the order each context keeps.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CoroutineContextTest {
	/**
	 * Name does not override equals, so each instance, A, B or C, is a distinct key.
	 */
	static final class Name implements CoroutineContext.Key<Named> {
		final String id;

		Name(String id) {
			this.id = id;
		}
	}

	static final Name A = new Name("A"), B = new Name("B"), C = new Name("C");

	static class Named extends AbstractContextElement {
		final String text;

		Named(CoroutineContext.Key<?> key, String text) {
			super(key);
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	static final class Interceptor extends Named implements ContinuationInterceptor {
		Interceptor() {
			super(ContinuationInterceptor.InterceptorKey.instance, "i");
		}
	}

	@Test
	public void plusKeepsOneElementPerKeyAndTheInterceptorLast() {
		Named a = new Named(A, "a"), b = new Named(B, "b"), newerA = new Named(A, "a2");
		CoroutineContext ab = a.plus(b);
		assertEquals("[a, b]", ab.toString());
		assertSame(ab, ab.minusKey(C));
		assertSame(a, ab.minusKey(B));
		assertEquals(EmptyCoroutineContext.INSTANCE, a.minusKey(A));
		assertSame(a, a.plus(EmptyCoroutineContext.INSTANCE));

		// In x.plus(y), y's element for a shared key wins, so a2 is dropped here.
		CoroutineContext replaced = newerA.plus(ab);
		assertEquals("[a, b]", replaced.toString());
		// Folding newerA into ab with PlusOperation replaces a and puts a2 last.
		CoroutineContext newerWins = newerA.fold(ab, PlusOperation.INSTANCE);
		assertEquals("[b, a2]", newerWins.toString());
		assertSame(newerA, newerWins.get(A));

		Interceptor interceptor = new Interceptor();
		CoroutineContext withInterceptor = interceptor.plus(a);
		// The interceptor ends up after a even though it was the receiver of plus.
		assertEquals("[a, i]", withInterceptor.toString());
		CoroutineContext three = (CoroutineContext) new Named(C, "c").fold(withInterceptor, PlusOperation.INSTANCE);
		assertEquals("[a, c, i]", three.toString());
		assertSame(interceptor, three.get(ContinuationInterceptor.InterceptorKey.instance));
		assertEquals("[a, i]", three.minusKey(C).toString());
		assertNull(three.get(B));
	}

	@Test
	public void equalContextsInAnotherOrderAreEqual() {
		Named a = new Named(A, "a"), b = new Named(B, "b"), c = new Named(C, "c");
		CoroutineContext abc = (CoroutineContext) c.fold(a.plus(b), PlusOperation.INSTANCE);
		CoroutineContext cba = (CoroutineContext) a.fold(c.plus(b), PlusOperation.INSTANCE);
		assertEquals("[a, b, c]", abc.toString());
		assertEquals("[c, b, a]", cba.toString());
		// The two contexts print in different orders but are equal and share a hash code.
		assertEquals(abc, cba);
		assertEquals(abc.hashCode(), cba.hashCode());
		assertNotEquals(abc, a.plus(b));
		assertNotEquals(abc, (CoroutineContext) new Named(C, "other").fold(a.plus(b), PlusOperation.INSTANCE));
		// Folding with a counter visits each of the three elements once.
		assertEquals(Integer.valueOf(3), abc.fold(0, (count, element) -> count + 1));
		assertEquals("EmptyCoroutineContext", EmptyCoroutineContext.INSTANCE.toString());
	}
}
