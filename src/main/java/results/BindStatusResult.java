package results;

/** The service's answer to whether an account is bound to a third-party sign-in, read from its JSON. */
public class BindStatusResult {
}
