package login;

/** Told that the one-time code was sent, with the phone number it went to. */
public interface CancelClickListener {
    void onSmsSent(String phoneNumber);
}
