/*
 * Replacement for iText's PdfName (iText is not on the class path): a PDF name object, with only
 * the constructor the app calls. With lengthCheck, names longer than the 127 bytes PDF allows are
 * refused.
 */
package com.itextpdf.text.pdf;

public class PdfName {
    private final String name;

    public PdfName(String name, boolean lengthCheck) {
        if (lengthCheck && name.length() > 127) {
            throw new IllegalArgumentException("The name '" + name + "' is too long (" + name.length() + " characters).");
        }
        this.name = name;
    }

    @Override
    public String toString() {
        return "/" + name;
    }
}
