package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.AppComponent;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.io.File;
import java.util.ArrayList;

import app.provider.ReleaseChannel;
import app.sharing.SharingIntentHelper;
import component.ComponentRegistry;

/**
 * The pictures of a camera session, one under the other, each with a button that shares it.
 */
public class MagicGalleryActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";

    ReleaseChannel mReleaseType;
    SharingIntentHelper mFileSharing;

    public static Intent createIntent(Context context, ArrayList<MagicImageResult> images) {
        return new Intent(context, MagicGalleryActivity.class).putParcelableArrayListExtra(EXTRA_IMAGES, images);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentRegistry.INSTANCE.get(this, AppComponent.class).plusMagicCameraActivityComponent().inject(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<MagicImageResult> images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images != null) {
            for (MagicImageResult image : images) {
                File file = new File(image.getImagePath());
                ImageView view = new ImageView(this);
                view.setAdjustViewBounds(true);
                view.setImageBitmap(decodeSampled(file.getPath(), getResources().getDisplayMetrics().widthPixels));
                Button share = new Button(this);
                share.setText(R.string.amsc_share);
                share.setOnClickListener(v -> share(file));
                list.addView(view);
                list.addView(share);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private static Bitmap decodeSampled(String path, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void share(File file) {
        Uri uri = mFileSharing.createContentUri(file, SharingIntentHelper.AccessMode.READ);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, null));
    }
}
