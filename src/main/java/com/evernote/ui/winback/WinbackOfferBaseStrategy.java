package com.evernote.ui.winback;

/** A discount offered to a returning user: its group, the picture to show and the page to open. */
public class WinbackOfferBaseStrategy {

    private String groupName;
    private String discountImageUrl;
    private String discountUrl;

    public String getGroupName() {
        return groupName;
    }

    public String getDiscountImageUrl() {
        return discountImageUrl;
    }

    public String getDiscountUrl() {
        return discountUrl;
    }
}
