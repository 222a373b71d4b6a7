package com.evernote.payment;

import android.widget.CompoundButton;

import com.obnevio.lightnote.R;

/** Ticking or unticking auto-renew reprices the order. */
class Participant implements CompoundButton.OnCheckedChangeListener {
    private final PaymentFragment fragment;

    Participant(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.applyRecurringChoice(isChecked);
    }
}

/** Choosing Alipay: the auto-renew label and price follow Alipay's terms. */
class AlipayCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PaymentFragment fragment;
    private final int description;

    AlipayCheckListener(PaymentFragment fragment) {
        this(fragment, R.string.yx_alipay_recurring_description);
    }

    AlipayCheckListener(PaymentFragment fragment, int description) {
        this.fragment = fragment;
        this.description = description;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            PaymentFragment.applyDescription(fragment, description);
            fragment.applyRecurringChoice(fragment.isRecurringChecked());
        }
    }
}

/** Choosing WeChat Pay: the auto-renew label and price follow WeChat Pay's terms. */
class ContentType extends AlipayCheckListener {
    ContentType(PaymentFragment fragment) {
        super(fragment, R.string.yx_wechat_pay_recurring_description);
    }
}
