// Stand-in for the crash reporter's report metadata: the user id m and its sanitizer n (an o2.j0_2).
package androidx.fragment.app;

public class e0_2 {
	public String m = null;
	public Object n = new o2.j0_2();
}
