package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceDeposite;

import java.util.List;

/**
 * The amounts the recharge screen offers.
 */
public class LoadBalanceDepositeDataReply {

    public List<BalanceDeposite> balanceDeposites;
}
