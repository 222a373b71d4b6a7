package com.evernote.sharing.profile;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/** A divider drawn from a drawable, indented on the left and the right by the given pixels. */
public class ProfileDividerItemDecoration extends DividerItemDecoration {

    public ProfileDividerItemDecoration(Context context, int orientation, int drawableRes, int leftInset, int rightInset) {
        super(context, orientation);
        setDrawable(new InsetDrawable(ContextCompat.getDrawable(context, drawableRes), leftInset, 0, rightInset, 0));
    }
}
