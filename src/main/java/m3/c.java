package m3;

/** How a request for a note's edit lock went. */
public class c {
    public final b_2.g_2 b;

    public c(b_2.g_2 b) {
        this.b = b;
    }
}
