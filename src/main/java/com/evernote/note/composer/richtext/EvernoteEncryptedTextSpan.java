/*
 * Keeps the parts of an en-crypt block unchanged so that EnmlWriter can write the block back as it
 * was read, and parcels them under custom id 1000. EvernoteDecryptedTextSpan reuses these fields
 * under its own id.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

/** An en-crypt block: the cipher text, its cipher and key length, and the passphrase hint. */
public class EvernoteEncryptedTextSpan implements EvernoteCustomSpan {
    /**
     * EnmlWriter escapes this text and writes it as the element's body; it does not decrypt it.
     */
    public final String mEncryptedText;
    public final String mCipher;
    public final int mCipherLen;
    public final String mHint;

    public EvernoteEncryptedTextSpan(String encryptedText, String cipher, int cipherLen, String hint) {
        mEncryptedText = encryptedText;
        mCipher = cipher;
        mCipherLen = cipherLen;
        mHint = hint;
    }

    public EvernoteEncryptedTextSpan(Parcel parcel) {
        // Java evaluates the arguments left to right, so the values are read as text, cipher,
        // length and hint, the order in which writeToParcel writes them.
        this(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString());
    }

    @Override
    public int getCustomSpanId() {
        return 1000;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEncryptedText);
        dest.writeString(mCipher);
        dest.writeInt(mCipherLen);
        dest.writeString(mHint);
    }
}
