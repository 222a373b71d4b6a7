package contact;

import java.util.Locale;

/**
 * The id a contact is kept under: its address, trimmed and in lower case, so that one person
 * typed two ways is still one contact.
 */
public final class ContactIdUtil {
    private ContactIdUtil() {
    }

    public static String getContactId(String address) {
        return address == null ? null : address.trim().toLowerCase(Locale.US);
    }
}
