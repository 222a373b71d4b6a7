/*
 * Lets the signed-in user edit their public profile: a nickname, an introduction of up to 50
 * characters, and an avatar taken with the camera or picked from the in-app album. Text watchers
 * and the image result set hasChanges and imagePicked, and these two flags decide whether the save
 * item shows and whether leaving asks for confirmation. Saving runs in a fixed order: uploadAvatar
 * first sends any selected bitmap as a multipart upload, then passes the returned public URL, or
 * null, to updateProfile. updateProfile posts the profile JSON, then dismisses the shared
 * progressDialog and finishes on success or shows a toast on failure.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.http.callback.ResponseCallback;
import app.log.AppLogger;
import app.network.timeout.ErrorLogger;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.ActivityHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.lightnote.R;
import request.PostRequest;
import component.ComponentRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends EvernoteFragmentActivity {

    protected static final AppLogger LOG = new AppLogger("NewProfileActivity", null);
    /**
     * Request code for the camera capture; its result is read from imageUri rather than from the
     * returned intent.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Request code for the album picker; its result carries the chosen images as AlbumFile
     * objects.
     */
    private static final int REQUEST_PICK_IMAGE_FROM_ALBUM = 2;
    private static final int REQUEST_CODE_PERMISSION_EXPLANATION = 8290;
    protected TextView fullNameView;
    protected EditText nameEdit;
    protected View profileOverlay;
    protected EditText introEdit;
    protected AvatarImageView avatarView;
    /**
     * Bitmap that uploadAvatar sends when it is non-null; if it is still null while imagePicked is
     * true, onOptionsItemSelected treats the image as still loading.
     */
    protected Bitmap selectedBitmap;
    protected LinearLayout photoPickLayout;
    /**
     * Set by onOptionsItemSelected when save is tapped after an image was picked but before
     * selectedBitmap is available.
     */
    protected boolean pendingSave;
    /**
     * Becomes true on the first edit to either text field and is never reset here; it makes the
     * save item visible and makes back press ask before discarding.
     */
    protected boolean hasChanges;
    /**
     * Set once the window is detached, so that onOptionsItemSelected does not show progressDialog
     * on a window that is gone.
     */
    protected boolean detachedFromWindow;
    protected ProgressDialog progressDialog;
    private TextView emailView;
    private TextView avatarEmptyView;
    private MaterialProgressSpinner progressSpinner;
    /**
     * True once a picked image URI was handed to ProfilePhotoTask, even if saving has not happened
     * yet.
     */
    private boolean imagePicked;
    /**
     * Output location for the camera capture, kept across recreation through the instance state
     * bundle so the result can still be found after the camera returns.
     */
    private Uri imageUri;
    /**
     * Name the screen was opened with, always taken from the intent (even after a restore);
     * updateProfile sends a nickname only when the trimmed edit differs from it.
     */
    private String originalName;
    private Toolbar toolbar;

    /**
     * True when some installed activity can handle the intent; used to decide which picking
     * options are offered.
     */
    private boolean isIntentResolvable(final Intent intent) {
        return intent.resolveActivity(getPackageManager()) != null;
    }

    @NonNull
    private Intent createCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @NonNull
    private Intent createAlbumIntent() {
        // Opens the in-app album picker with a maximum selection of one; onActivityResult only
        // uses the first checked image anyway.
        final Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        return intent;
    }

    /**
     * Builds the profile JSON and posts it with the account auth token; each field goes with an
     * isXSet flag so the server knows which values to apply, and isBackgroundImageUrlSet is always
     * false.
     */
    private void updateProfile(@Nullable String avatarUrl) {
        String authToken;
        try {
            // If the account chain throws, the request is still sent, with an empty auth header.
            authToken = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOG.logError("Got Exception in doPost while building request", e);
            authToken = "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Compares trimmed text, so with originalName "Ann" an edit of " Ann " counts as
            // unchanged and sends isNicknameSet false with no nickname.
            if (!TextUtils.equals(originalName, nameEdit.getText().toString().trim())) {
                jsonObject.put("nickname", nameEdit.getText().toString().trim());
                jsonObject.put("isNicknameSet", true);
            } else {
                jsonObject.put("isNicknameSet", false);
            }
            // The introduction field starts empty, so a blank introduction is not sent and the
            // stored one is kept.
            if (!TextUtils.isEmpty(introEdit.getText().toString().trim())) {
                jsonObject.put("introduction", introEdit.getText().toString().trim());
                jsonObject.put("isIntroductionSet", true);
            } else {
                jsonObject.put("isIntroductionSet", false);
            }
            // Empty covers both null (no image or a failed upload) and the empty string that
            // optString returns when publicAccessUrl is missing, so in both cases the avatar is
            // left unchanged.
            if (!TextUtils.isEmpty(avatarUrl)) {
                jsonObject.put("avatarUrl", avatarUrl);
                jsonObject.put("isAvatarUrlSet", true);
            } else {
                jsonObject.put("isAvatarUrlSet", false);
            }
            jsonObject.put("isBackgroundImageUrlSet", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final PostRequest request = ErrorLogger.getInstance().newPostRequest();
        request.setJsonObject(jsonObject);
        request.addHeader("auth", authToken);
        request.setUrl(
                getAccount().getInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile");
        request.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int i, String s) {
                // Both callbacks close the dialog that onOptionsItemSelected opened before the
                // save chain started.
                progressDialog.dismiss();
                // HTTP 400 gets its own message about the nickname or introduction; any other
                // failure code shows the generic profile error.
                if (i == 400) {
                    ToastUtils.showToastWithGravity(R.string.modify_nickname_or_intro, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                } else {
                    ToastUtils.showToastWithGravity(R.string.profile_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                }
                app.text.InfoLogHelper.logInfoWithValue("public-user-profile : onFailure ", s, LOG, null);
            }

            @Override
            public void onSuccess(int i, String s) {
                progressDialog.dismiss();
                app.text.InfoLogHelper.logInfoWithValue("public-user-profile : onSuccess ", s, LOG, null);
                // The screen closes only after the profile request succeeds; on failure it stays
                // open so the user can retry.
                finish();
            }
        });
    }

    /**
     * First step of saving; with no selected bitmap it goes straight to updateProfile(null), so
     * every save ends in exactly one profile request on each path that reaches updateProfile.
     */
    protected void uploadAvatar() {
        if (selectedBitmap != null) {
            // Writes the bitmap to a temporary PNG so it can be streamed as the multipart file
            // part; it is deleted after a response is received.
            File file = FileUtils.saveBitmap(this, "file.png", selectedBitmap);
            String authToken;
            try {
                authToken = Global.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOG.logError("Got Exception in doPost while building request", e);
                authToken = "";
            }

            // Describes the upload to the file service as a PNG image; it is sent as a JSON string
            // form field next to serviceType "3".
            JSONObject serviceData = new JSONObject();
            try {
                serviceData.put("type", 1);
                serviceData.put("mime", "image/png");
                serviceData.put("extension", "png");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final File imgFile = file;
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("file", file.getName(), requestFile);
            builder.addFormDataPart("serviceType", "3");
            builder.addFormDataPart("serviceData", serviceData.toString());

            MultipartBody requestBody = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(getAccount().getInfo().getServiceUrl() + "/files/common-services/uploaded/single");
            requestBuilder.header("auth", authToken);
            requestBuilder.method("POST", requestBody);
            Request uploadRequest = requestBuilder.build();
            // Uses a separate OkHttpClient with an async call, so both callbacks run off the main
            // thread, and updateProfile is called from there.
            new OkHttpClient().newCall(uploadRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // With no body the method returns before updateProfile, so no profile request
                    // is sent and the temporary file is kept.
                    if (response.body() == null)
                        return;
                    String result = response.body().string();
                    app.text.InfoLogHelper.logWarnWithValue("Upload Img success. ", result, LOG, null);

                    JSONObject resultObject;
                    String publicUrl = null;
                    try {
                        resultObject = new JSONObject(result);
                        // onResponse runs for any HTTP status; a body that is not JSON leaves
                        // publicUrl null, and a missing key gives an empty string.
                        publicUrl = resultObject.optString("publicAccessUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    app.text.InfoLogHelper.logWarnWithValue("Upload Img url : ", publicUrl, LOG, null);
                    updateProfile(publicUrl);

                    boolean isDel = imgFile.delete();
                    LOG.logError("Temp Img file is del : " + isDel, null);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.logError("Upload Img failed. " + e.getMessage(), null);
                    // A failed upload still saves the text fields, just without a new avatar URL.
                    updateProfile(null);
                }
            });
        } else {
            updateProfile(null);
        }
    }

    /**
     * Swaps the loading spinner and the empty-state text for the avatar image once it can be
     * shown.
     */
    public void showAvatar() {
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);

        avatarView.setVisibility(View.VISIBLE);
        avatarEmptyView.setVisibility(View.GONE);
        progressSpinner.stopSpinning();
        progressSpinner.setVisibility(View.GONE);
    }

    protected void takePhoto() {
        final PermissionManager permissionManager = PermissionManager.getInstance();
        // Without camera permission it only requests it and returns; onRequestPermissionsResult
        // calls takePhoto again when the permission is granted.
        if (!permissionManager.hasPermission(Permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, this);
            return;
        }

        // Adds a PinLock bonus grace period before handing off to the camera app, since this
        // activity reports itself as pin lockable.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);

        try {
            final Intent intent = createCameraIntent();

            if (isIntentResolvable(intent)) {
                // The output URI is stored in the field before launching, because the capture
                // result comes back without it and onActivityResult reads imageUri.
                imageUri = NetworkUtils.createImageOutputUri(true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } else {
                ToastUtils.showToastWithGravity(R.string.no_activity_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            }
        } catch (final Exception e) {
            LOG.logError("could not create file for picture", e);
            ToastUtils.showToastWithGravity(R.string.pic_upload_error, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
        }
    }

    protected void pickPhotoFromGallery() {
        // Adds the gallery grace period, in the same way takePhoto does for the camera.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);

        final Intent intent = createAlbumIntent();
        startActivityForResult(intent, REQUEST_PICK_IMAGE_FROM_ALBUM);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Nullable
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        // Any cancelled or failed result is ignored, including unknown request codes, which then
        // never reach the superclass.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_IMAGE_FROM_ALBUM:
            case REQUEST_PICK_IMAGE: {
                // Closes the picker overlay as soon as an image result arrives.
                profileOverlay.setVisibility(View.GONE);
                photoPickLayout.setVisibility(View.GONE);

                // Camera results use the stored imageUri; album results start from the intent data
                // and are then replaced below by the first checked image's path when there is one.
                Uri uri = requestCode == REQUEST_PICK_IMAGE ? imageUri : result.getData();
                if (requestCode == REQUEST_PICK_IMAGE_FROM_ALBUM) {
                    ArrayList<AlbumFile> checkedImages = result.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (checkedImages != null && checkedImages.size() > 0) {
                        AlbumFile image = checkedImages.get(0);
                        if (image != null && image.getPath() != null) {
                            uri = Uri.parse(image.getPath());
                        }
                    }
                }
                // Only a usable URI starts processing: the spinner shows, imagePicked is set and
                // the menu is rebuilt so save appears, and ProfilePhotoTask decodes the image on
                // the thread pool.
                if (uri != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    progressSpinner.startSpinning();
                    imagePicked = true;
                    invalidateOptionsMenu();
                    // The user selected an image to be set as their avatar photo.
                    new GenericAsyncTask<>(new ProfilePhotoTask(this, uri)).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
            case NewProfileActivity.REQUEST_CODE_PERMISSION_EXPLANATION: {
                // Returning from the permission explanation screen with a camera explanation type
                // retries takePhoto, which checks the permission again.
                final PermissionExplanationActivity.ExplanationType explanationType = (PermissionExplanationActivity.ExplanationType) result.getSerializableExtra("EXTRA_EXPLANATION");
                if (explanationType == PermissionExplanationActivity.ExplanationType.CAMERA || explanationType == PermissionExplanationActivity.ExplanationType.CAMERA_DENIED) {
                    takePhoto();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, result);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press works in stages: first it closes an open picker overlay, then it leaves at
        // once if nothing changed, and otherwise it asks for confirmation.
        boolean handled = profileOverlay.getVisibility() != View.GONE;
        if (handled) {
            photoPickLayout.setVisibility(View.GONE);
            profileOverlay.setVisibility(View.GONE);
            return;
        }

        if (!hasChanges) {
            finish();
            return;
        }

        // The positive button is labelled cancel and only closes the dialog; the negative button,
        // labelled confirm, discards the changes by finishing.
        new ENAlertDialogBuilder(this)
                .setTitle(R.string.new_profile_exit_title)
                .setMessage(R.string.new_profile_exit_desc)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).show();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_activity);

        // Make sure we're still logged in
        if (!Global.accountManager().isLoggedIn()) {
            LOG.logError("ProfileActivity: not logged in", null);
            finish();
            return;
        }

        ComponentRegistry.INSTANCE.getComponent(this, PluralFormatterProvider.class).getPluralFormatter();

        if (savedInstanceState != null) {
            // Restores the camera output URI saved in onSaveInstanceState, needed when the
            // activity was recreated while the camera was open.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        this.getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");

        fullNameView = (TextView) findViewById(R.id.full_name_view);

        nameEdit = (EditText) findViewById(R.id.full_name_edit);
        introEdit = (EditText) findViewById(R.id.self_intro_edit);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Limit the introduction to 50 characters
                if (editable.toString().length() > 50) {
                    introEdit.setText(editable.toString().substring(0, 50));
                    introEdit.setSelection(50);
                }
            }
        });
        emailView = (TextView) findViewById(R.id.email_view);
        avatarEmptyView = (TextView) findViewById(R.id.avatar_empty_state);
        progressSpinner = (MaterialProgressSpinner) findViewById(R.id.progress_spinner);

        avatarView = (AvatarImageView) findViewById(R.id.avatar_view);
        profileOverlay = findViewById(R.id.profile_overlay);
        photoPickLayout = (LinearLayout) findViewById(R.id.photo_pick_layout);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.profile_uploading));

        progressSpinner.setRepeat(true);

        String name = getIntent().getStringExtra("EXTRA_NAME");
        if (savedInstanceState != null) {
            // The restored name wins over the intent; onSaveInstanceState stores it only when
            // non-empty, so an empty field comes back as the default "".
            name = savedInstanceState.getString("EXTRA_NAME", "");
        }
        fullNameView.setText(name);
        // Set before the change watchers are added below, so filling in the initial name does not
        // count as a change.
        nameEdit.setText(name);
        originalName = getIntent().getStringExtra("EXTRA_NAME");


        String introduction = null;
        if (!TextUtils.isEmpty(introduction)) {
            introEdit.setText(introduction);
        }

        if (getAccount().getInfo().hasEmail()) {
            emailView.setText(getAccount().getInfo().getEmail());
        } else {
            emailView.setText("");
        }

        progressSpinner.startSpinning();
        progressSpinner.setVisibility(View.VISIBLE);
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);

        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_list_avatar);

        // The overlay consumes every touch so views below it get none; a touch outside
        // photoPickLayout closes both the overlay and the layout.
        profileOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!ViewUtil.isPointInView(photoPickLayout, (int) event.getX(), (int) event.getY())) {
                    photoPickLayout.setVisibility(View.GONE);
                    profileOverlay.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Check for gallery and camera
        final boolean isCameraOrPickingImageAvailable = isIntentResolvable(createAlbumIntent()) || isIntentResolvable(createCameraIntent());

        if (isCameraOrPickingImageAvailable) {
            findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Make sure keyboard is closed and show overlay with picture selection buttons
                    ActivityHelper.hideKeyboard(NewProfileActivity.this);
                    profileOverlay.setVisibility(View.VISIBLE);
                    photoPickLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Mirrors the edited name into the header view as the user types.
                fullNameView.setText(editable.toString());
                // Only the first change rebuilds the menu, because later edits cannot change the
                // save item's visibility.
                if (!hasChanges) {
                    hasChanges = true;
                    invalidateOptionsMenu();
                }
            }
        });
        // Adds a second watcher on introEdit next to the length limiter; any edit, including the
        // truncation itself, marks the profile as changed.
        introEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                if (!hasChanges) {
                    hasChanges = true;
                    invalidateOptionsMenu();
                }
            }
        });

        //Take photo
        final View takePhotoV = findViewById(R.id.take_photo);
        // Each picker button is wired only when its intent can be resolved and is hidden
        // otherwise, so the overlay offers only working options.
        if (isIntentResolvable(createCameraIntent())) {
            takePhotoV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takePhoto();
                }
            });
        } else {
            takePhotoV.setVisibility(View.GONE);
        }

        //from gallery
        final View fromGalleryV = findViewById(R.id.choose_from_photos);
        if (isIntentResolvable(createAlbumIntent())) {
            fromGalleryV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickPhotoFromGallery();
                }
            });
        } else {
            fromGalleryV.setVisibility(View.GONE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Zero elevation removes the toolbar shadow.
        ViewCompat.setElevation(toolbar, 0f);
        toolbar.setNavigationIcon(R.drawable.ic_back_green);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachedFromWindow = true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Save with nothing changed just closes; otherwise the progress dialog is shown and stays
        // up until updateProfile's callback dismisses it.
        if (item.getItemId() == R.id.save) {
            if (imagePicked || hasChanges) {
                if (!isFinishing() && !detachedFromWindow) {
                    progressDialog.show();
                }

                // The picked image is still being processed: remember to save once it is ready
                if (imagePicked && (selectedBitmap == null)) {
                    pendingSave = true;
                } else {

                    uploadAvatar();

                }
            } else { // nothing changed
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Treats the menu as prepared only when it is the toolbar's own menu; for any other menu
        // it returns false.
        boolean isMenuPrepared = menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
        if (isMenuPrepared) {
            MenuItem menuItem = menu.findItem(R.id.save);
            if (menuItem != null) {
                // The save item is visible only after an image was picked or a text field was
                // edited.
                menuItem.setVisible(imagePicked || hasChanges);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final PermissionManager permissionManager = PermissionManager.getInstance();
        // GRANTED goes straight back to takePhoto; EXPLAIN and DENIED show the explanation screen
        // with the matching camera type, and any other result does nothing.
        switch (permissionManager.getPermissionResult(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                takePhoto();
                break;
            case EXPLAIN:
                PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.CAMERA);
                break;
            case DENIED:
                PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.CAMERA_DENIED);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // An empty name is not saved, so onCreate falls back to "" on restore instead of the
        // intent's name.
        if (!TextUtils.isEmpty(nameEdit.getText())) {
            bundle.putString("EXTRA_NAME", nameEdit.getText().toString());
        }
        if (imageUri != null) {
            bundle.putParcelable("imageUri", imageUri);
        }
    }

    @Override
    public int getOptionMenuResId() {
        // Menu resource that provides the R.id.save item handled above.
        return R.menu.user_profile;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

}
