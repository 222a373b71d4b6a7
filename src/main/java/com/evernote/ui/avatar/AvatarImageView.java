package com.evernote.ui.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.evernote.client.Account;
import com.evernote.util.Global;

/** A person's picture, fetched through the account's avatar fetcher and cached by size. */
public class AvatarImageView extends AppCompatImageView implements AvatarImageFetcher.ImageReceiver {

    private Uri uri;
    private AvatarSize size = AvatarSize.LARGE;
    private Account account;

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the account's own photo. */
    public void setAccount(Account account) {
        this.account = account;
        loadAvatar(account.getInfo().getAvatarUrl());
    }

    public void loadAvatar(@Nullable String url) {
        loadAvatar(TextUtils.isEmpty(url) ? null : Uri.parse(url), getLayoutParams() == null ? 0 : getLayoutParams().width);
    }

    /** The picture at the uri, in the smallest size at least widthPx wide. */
    public void loadAvatar(@Nullable Uri uri, int widthPx) {
        this.uri = uri;
        size = widthPx > AvatarSize.LARGE.getWidthPx() ? AvatarSize.XLARGE : AvatarSize.LARGE;
        setImageBitmap(null);
        if (uri != null) {
            Account owner = account != null ? account : Global.accountManager().getAccount();
            owner.getAvatarFetcher().loadBitmap(uri, this, size);
        }
    }

    /** Clears the picture and forgets its address, before another picture is put in. */
    public void resetAvatar() {
        loadAvatar(null, 0);
    }

    public void setDisplayName(String name) {
        setContentDescription(name);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        post(() -> setImageBitmap(bitmap));
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public AvatarSize getSize() {
        return size;
    }
}
