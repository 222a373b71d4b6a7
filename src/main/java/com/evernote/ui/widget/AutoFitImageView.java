package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * An image view that keeps the picture's proportions, its height following its width, and loads
 * its picture (a URL or a drawable) through Glide with a fallback drawable.
 */
public class AutoFitImageView extends AppCompatImageView {

    public AutoFitImageView(Context context) {
        this(context, null);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }

    public void setImg(Object source, @DrawableRes int fallback) {
        Glide.with(this).load(source).placeholder(fallback).error(fallback).into(this);
    }
}
