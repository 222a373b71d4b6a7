package app.call;

/** One call through a service client that the session opens for it, run with the given token. */
public interface ApiCall<C, A, T> {
    T invoke(C client, A authToken) throws Exception;
}
