package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * An order to pay with a third party, with that party's payment data as JSON: WeChat's PayInfo
 * fields, or Alipay's orderStr or qrCodeSrc.
 */
public class OrderWithPayInfo {

    public Order order;
    public String payInfo;
}
