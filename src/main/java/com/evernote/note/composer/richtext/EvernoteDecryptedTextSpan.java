package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.os.Parcel;

/**
 * Decrypted text shown in place of its en-crypt block; it keeps the block's cipher text so the note
 * is saved with the block as it was.
 */
public class EvernoteDecryptedTextSpan extends EvernoteEncryptedTextSpan {
    public static final int BACKGROUND_COLOR = Color.parseColor("#e8eef7");

    public EvernoteDecryptedTextSpan(String encryptedText, String cipher, int cipherLen, String hint) {
        super(encryptedText, cipher, cipherLen, hint);
    }

    public EvernoteDecryptedTextSpan(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int getCustomSpanId() {
        return 1001;
    }
}
