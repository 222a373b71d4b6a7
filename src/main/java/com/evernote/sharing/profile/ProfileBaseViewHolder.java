package com.evernote.sharing.profile;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.avatar.AvatarImageView;

/** A row of the sharing lists; each row type looks up the views it has. */
public class ProfileBaseViewHolder extends RecyclerView.ViewHolder {
    public TextView accountName;
    public TextView accountEmail;
    public View permissionDropdown;
    public Spinner permissionSpinner;
    public AvatarImageView avatar;
    public TextView footerText;

    public ProfileBaseViewHolder(View view) {
        super(view);
    }
}
