package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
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
                view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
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

    private void share(File file) {
        Uri uri = mFileSharing.createContentUri(file, SharingIntentHelper.AccessMode.READ);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, null));
    }
}
