package com.obnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;


import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.album.ui.CropPhotoActivity;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.activity.MemoSettingActivity;
import com.obnevio.lightnote.viewmodel.MemoSettingViewModel;
import androidx.lifecycle.ViewModelProvider;
import org.robolectric.shadows.ShadowActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The album and the pickers, signed in at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ObnevioLibraryJobsTest extends SignedInJobTest {
    /**
     * Writes a 4 by 4 PNG named after the argument into the cache directory and returns its file
     * uri; a second call with the same name overwrites the file.
     */
    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each picture has a colour of its own, as two photos differ.
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // The name's hash gives the colour, and ORing with 0xFF000000 sets the alpha byte to
            // FF, so the picture is fully opaque.
            bitmap.eraseColor(name.hashCode() | 0xFF000000);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The device's media store: the pictures it is set up with. */
    public static class Photos extends android.content.ContentProvider {
        /**
         * Set by setUp and read by query; entry i is the picture behind id i + 1.
         */
        static String[] paths;

        /** The media store holds a picture of each name, which opens as its content uri. */
        public static void setUp(String... names) throws Exception {
            paths = new String[names.length];
            // Registers the provider under the authority "media", which the content uris below
            // use.
            Robolectric.setupContentProvider(Photos.class, "media");
            for (int i = 0; i < names.length; i++) {
                String path = picture(names[i]).getPath();
                paths[i] = path;
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                        Uri.parse("content://media/external/images/media/" + (i + 1)), () -> {
                            try {
                                return new FileInputStream(path);
                            } catch (java.io.FileNotFoundException e) {
                                // The supplier cannot throw a checked exception, so a missing file
                                // is rethrown unchecked.
                                throw new IllegalStateException(e);
                            }
                        });
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The images directory uri has no single type; any other uri is reported as a PNG.
            return uri.getPath().endsWith("images/media") ? null : "image/png";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row's seven values fill it by
            // position, so a projection of another width makes addRow throw.
            android.database.MatrixCursor pictures = new android.database.MatrixCursor(projection);
            // The path check in the loop condition means only the directory uri lists pictures;
            // any other uri gets an empty cursor.
            for (int i = 0; uri.getPath().endsWith("images/media") && i < paths.length; i++) {
                pictures.addRow(new Object[] {i + 1L, "Camera", "image/png", new File(paths[i]).length(), i + 1L, 0L, new File(paths[i]).getName()});
            }
            return pictures;
        }
    }

    /** Job 50: the settings' avatar row picks a photo, whose cropped part becomes the avatar. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoPickedForTheAvatarIsCroppedAndBecomesTheAvatar() throws Exception {
        // Storage permissions are granted up front, so the album can read the media store without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the media entry and its file, whose content is replaced just below.
        Photos.setUp("face.png");
        // The photo's left half is red, its right half blue.
        Bitmap photo = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.BLUE);
        // Columns 0 to 3 turn red and columns 4 to 7 stay blue, so the split lies at x = 4.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                photo.setPixel(x, y, android.graphics.Color.RED);
            }
        }
        // Overwrites the registered picture, so the media store's uri now opens the two-colour
        // photo.
        try (FileOutputStream out = new FileOutputStream(Photos.paths[0])) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Settings are opened through the helper in AccountDeletionAndSsoTest.
        MemoSettingActivity settings = com.evernote.ui.expungeuser.AccountDeletionAndSsoTest.settings();
        settings.findViewById(R.id.cl_setting_avatar).performClick();
        // The avatar row starts the album for a result, so the album's answer must be fed back to
        // settings with this intent.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        PaymentJobsTest.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // RecyclerView binds no view holders until it is measured and laid out, so without these
        // two lines the lookup below would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        album.findViewById(R.id.tv_confirm).performClick();
        // The album starts the cropper as a plain activity, not for a result; the cropper's result
        // is passed on by hand further down.
        Intent crop = shadowOf(album).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());

        CropPhotoActivity cropper = Robolectric.buildActivity(CropPhotoActivity.class, crop).setup().get();
        CropImageView cropView = cropper.findViewById(R.id.cropImageView);
        // The photo loads, and the screen's layout for it is done, before the view is sized by hand.
        PaymentJobsTest.waitFor(() -> ((android.widget.ImageView) cropView.getChildAt(0)).getDrawable() != null
                && !cropView.getRootView().isLayoutRequested());
        // The cropper is laid out by hand to 400 by 400, so the touch coordinates below have fixed
        // meaning.
        cropView.layout(0, 0, 400, 400);
        // The photo shows at 400 by 200; the crop window's right edge is dragged to its middle.
        android.view.View window = cropView.getChildAt(1);
        // The drag runs from x 400, the photo's right edge, to x 200; at 400 pixels for 8 columns,
        // x 200 maps to column 4, the red-blue boundary.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 400, 100, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 200, 100, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 200, 100, 0));
        cropper.findViewById(R.id.tv_crop_confirm).performClick();
        // The cropper finishes once the crop has been saved, so its result intent is ready after
        // this.
        PaymentJobsTest.waitFor(cropper::isFinishing);
        // Robolectric does not deliver activity results by itself: the cropper's result goes to
        // the album, then the album's result goes to settings.
        shadowOf(album).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(album.isFinishing());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        MemoSettingViewModel model = new ViewModelProvider(settings).get(MemoSettingViewModel.class);
        PaymentJobsTest.waitFor(() -> model.getAvatar().getValue() != null);
        // The avatar is the red half that was cropped.
        Bitmap avatar = model.getAvatar().getValue();
        // Samples the avatar's right-most pixel on its middle row, the place where blue would show
        // if the crop had kept the right half; the thresholds allow for colours blended in
        // scaling.
        int right = avatar.getPixel(avatar.getWidth() - 1, avatar.getHeight() / 2);
        assertTrue(android.graphics.Color.red(right) > 200 && android.graphics.Color.blue(right) < 60);
    }
}
