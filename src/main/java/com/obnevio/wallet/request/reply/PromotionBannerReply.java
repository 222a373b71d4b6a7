package com.obnevio.wallet.request.reply;

/**
 * The promotion shown on a product's payment screen, when code is "SUCCESS" and a banner is given.
 */
public class PromotionBannerReply {

    public String code;
    public Banner banner;

    public static class Banner {
        public String bannerContent;
        public String bannerLink;
    }
}
