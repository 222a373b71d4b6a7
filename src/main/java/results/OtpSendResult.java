package results;

/** The service's answer to a request for a one-time code, read from its JSON. */
public class OtpSendResult {
}
