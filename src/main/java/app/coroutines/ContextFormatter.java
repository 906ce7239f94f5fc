package app.coroutines;

import z1.y1_2;

public final class ContextFormatter extends y3.a_2 implements x3.b_2<String, CoroutineContext.Element, String> {
    public static final ContextFormatter INSTANCE = new ContextFormatter();

    public ContextFormatter() {
        super(2);
    }

    @Override
    public final String a(String acc, CoroutineContext.Element element) {
        y1_2.f(acc, "acc");
        y1_2.f(element, "element");
        // The first element is printed bare; later ones follow a comma and space, so "a" becomes
        // "a, b".
        return acc.length() == 0 ? element.toString() : acc + ", " + element;
    }
}
