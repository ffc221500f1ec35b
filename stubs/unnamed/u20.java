// Stand-in for the push client's notification of a message, under its short name.
package unnamed;

public final class u20 {
    public final String a;
    public final String b;

    public u20(ml0 part) {
        this.a = part.title;
        this.b = part.body;
    }
}
