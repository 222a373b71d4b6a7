/*
 * Caches the ad row's rounded background frame and its image view, found once in the inflated item
 * so that binding does not search the view tree again.
 */
package com.obnevio.mine.ad;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.widget.RoundedFrameLayout;
import com.obnevio.lightnote.R;
import com.obnevio.mine.view.FixedYCropXImageView;

public class AdViewHolder extends RecyclerView.ViewHolder {

    public RoundedFrameLayout imageBackground;

    public FixedYCropXImageView image;


    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        imageBackground = itemView.findViewById(R.id.mine_area_ad_image_bg);
        image = itemView.findViewById(R.id.mine_area_ad_image);
    }
}
