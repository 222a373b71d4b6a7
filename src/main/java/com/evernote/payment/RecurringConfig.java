package com.evernote.payment;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The remote "recurring_config" value: whether recurring purchases start unchecked, for which
 * build and which distribution channels.
 */
@Keep
public class RecurringConfig {
    public boolean enable;
    public long versionCode;
    public List<String> channels;
}
