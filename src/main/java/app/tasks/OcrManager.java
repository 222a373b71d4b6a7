/*
 * Runs the OCR entry flow through one shared instance. It launches the multishot camera or the
 * album picker and turns their activity results into a list of image paths. It then checks the
 * user's OCR quota and either recognizes one image directly or opens OcrIdentifyListActivity for a
 * batch. Quota and server errors end in paywalls or dialogs chosen by account level, and a
 * not-logged-in reply parks the images until the login result arrives. returnOcrImages either
 * hands OcrImage lists back to the visible activity or saves them as a note.
 */
package app.tasks;

import app.account.AccountLevel;
import app.ocr.OcrQuotaListener;
import app.ocr.OcrRecognizer;
import app.log.AppLogger;
import app.note.ServiceLevel;
import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.AppPrefs;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.TutorialCards;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.CameraHelper;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.login.LoginGate;
import com.obnevio.lightnote.R;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import com.obnevio.paywall.dialog.OcrPayWallDialog;

import ocrnote.OcrHandler;
import ocrnote.OcrNoteSaver;
import recognizer.SingleImageRecognizer;
import io.reactivex.plugins.RxJavaPlugins;
import paywall.PaywallConfig;
import io.reactivex.schedulers.Schedulers;
import intents.DialogHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.internal.operators.single.SingleCreate;

/**
 * Implements OcrHandler so recognizers such as SingleImageRecognizer receive this instance; the
 * per-flow state below is shared by every flow that uses the singleton.
 */
public class OcrManager implements OcrHandler {

    protected final static AppLogger log = AppLogger.forClass(OcrManager.class);
    // source guid associate with ocr return note
    private String sourceGuid;
    /**
     * Title kept with sourceGuid; both go to OcrNoteSaver when no callback is set.
     */
    private String sourceTitle;
    /**
     * Notebook chosen by the widget OCR intent; when non-empty it wins over the account's default
     * notebook in returnOcrImages.
     */
    private String widgetNotebookGuid;

    /**
     * When non-null, returnOcrImages sets the result on the visible activity instead of saving a
     * note; startOcr and handleWidgetIntent reset it to null.
     */
    private AppUtils callback = null;

    /**
     * Images held back by a not-logged-in reply, replayed by handleActivityResult on request code
     * 1001 and emptied by clearPending.
     */
    private List<String> pendingImages = new ArrayList<>();
    /**
     * Recognition mode for pendingImages: true means the single-image path.
     */
    private boolean pendingSingle = false;
    /**
     * Set only after a login screen is started; it guards request code 1001 so unrelated login
     * results are ignored, and it is cleared once handled.
     */
    private boolean waitingForLogin = false;

    /**
     * Set by launchMultishotCamera; forwarded to OcrIdentifyListActivity, and it decides whether a
     * NewNoteFragment starts that screen for a result.
     */
    private boolean fromNote = false;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile OcrManager instance = null;

    /**
     * Shown by recognizeUri and closed by dismissProgress on quota replies or path failures.
     */
    private ProgressDialog progressDialog;

    /**
     * True for the recognizeUri flow and false after launchMultishotCamera; the
     * service-unavailable dialog's OK action returns early while it is true.
     */
    private boolean inProgress = false;

    /**
     * Private: callers use getInstance.
     */
    private OcrManager() {
    }

    /**
     * Wraps one path into a list and passes a null activity and fragment; in this class it is
     * called only from recognizeUri, with single true.
     */
    static void recognizeSingle(OcrManager manager, String imagePath, boolean single) {
        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.add(imagePath);
        manager.recognizeImages(null, null, imagePaths, single);
    }

    /**
     * Picks the insufficient-quota UI by account level; remaining is the number of OCRs left,
     * which is fewer than the images selected. Example: a PREMIUM account with 2 left that
     * selected 5 images gets the paywall with content 1 and count 2, while BUSINESS and PRO
     * accounts get an OK dialog whose title includes 2.
     */
    static void showQuotaInsufficientDialog(OcrManager manager, AppCompatActivity activity, int remaining) {
        AccountLevel level = Global.accountManager().getAccount().getAccountType();
        // BASIC and PLUS go to the else branch, where the service level picks the plus or the free
        // fallback feature.
        if (level != AccountLevel.BASIC && level != AccountLevel.PLUS) {
            if (level == AccountLevel.PREMIUM) {
                manager.showPaywall("ocr_premium_quota_insufficient", "premium_ocr_insufficient_quota", 1, remaining);
            } else if (level == AccountLevel.BUSINESS) {
                AnalyticsTracker.track("ocr", "show_ocr_dialog", "business_ocr_insufficient_quota", null);
                DialogHelper.showDialog(activity, activity.getString(R.string.ocr_dialog_biz_insufficient_title, remaining),
                        R.string.ocr_dialog_biz_insufficient_message, R.string.ocr_dialog_btn_ok, 0,
                        new BizInsufficientQuotaAction(manager), null).show();
            } else if (level == AccountLevel.PRO) {
                AnalyticsTracker.track("ocr", "show_ocr_dialog", "professional_ocr_insufficient_quota", null);
                DialogHelper.showDialog(activity, activity.getString(R.string.ocr_dialog_pro_insufficient_title, remaining),
                        R.string.ocr_dialog_pro_insufficient_message, R.string.ocr_dialog_btn_ok, 0,
                        new ProInsufficientQuotaAction(manager), null).show();
            }
        } else {
            manager.showPaywall(Global.accountManager().getAccount().getInfo().getServiceLevel() == ServiceLevel.PLUS
                    ? "ocr_plus_quota_insufficient" : "ocr_free_quota_insufficient", "free_plus_ocr_insufficient_quota", 1, remaining);
        }
    }

    /**
     * Called after each loaded quota reply; without it the next not-logged-in reply would append
     * to the old paths and replay them twice.
     */
    static void clearPending(OcrManager manager) {
        if (!manager.pendingImages.isEmpty()) {
            manager.pendingImages.clear();
        }
        if (!manager.pendingSingle) {
            manager.pendingSingle = false;
        }
    }



    /**
     * Checks every 500 ms on the main thread until some activity is visible, then starts login.
     * attempt counts from 0 and stops after 3, so there are at most four checks over about two
     * seconds; if none finds an activity, the images stay queued and no login starts.
     */
    private void waitForLogin(final int attempt) {
        Observable
                .timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Activity activity = Global.visibility().getCurrentActivity();
                        if (activity == null) {
                            if (attempt < 3) {
                                waitForLogin(attempt + 1);
                            }
                        } else {
                            LoginGate.startLogin(activity);
                            // Must be set once login starts so that the 1001 result in
                            // handleActivityResult replays pendingImages.
                            waitingForLogin = true;
                        }
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /**
     * Does nothing when no dialog exists or it is already closed, so every quota path can call it
     * unconditionally.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public static OcrManager getInstance() {
        if (OcrManager.instance == null) {
            synchronized (OcrManager.class) {
                if (OcrManager.instance == null) {
                    OcrManager.instance = new OcrManager();
                }
            }
        }
        return OcrManager.instance;
    }


    /**
     * Shown when more than 9 images come back from the camera or the album; both button actions
     * are empty.
     */
    private void showTooManyImagesDialog(Activity activity) {
        AnalyticsTracker.track("ocr", "show_ocr_dialog", "reach_9_limit", null);
        DialogHelper.showDialog(activity, R.string.ocr_dialog_max_9_per_title, R.string.ocr_dialog_max_9_per_message,
                R.string.ocr_dialog_btn_ok, 0, new Runnable() {
                    @Override
                    public void run() {

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                }).show();
    }

    /**
     * Opens the OCR paywall only if the visible activity is still alive and is an
     * AppCompatActivity, since the dialog needs its support FragmentManager; otherwise nothing is
     * shown. feature becomes the fallback feature, sourceFeature serves as tracking source and
     * fragment tag, and remainOcrCount fills the insufficient count.
     */
    private void showPaywall(String feature, String sourceFeature, int content, int remainOcrCount) {
        Activity topActivity = Global.visibility().getCurrentActivity();
        if(topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
            if(topActivity instanceof AppCompatActivity) {
                OcrPayWallDialog.DialogConfig config = new OcrPayWallDialog.DialogConfig();
                // Upgrade text and source feature both come from the paywall_discount_ocr config
                // entry, not from the arguments.
                config.setUpgradeText(PaywallConfig.getText("paywall_discount_ocr"));
                config.setSourceFeature(PaywallConfig.getCode("paywall_discount_ocr"));
                config.setFallbackFeature(feature);
                config.setInsufficientCount(remainOcrCount);
                config.setTrackingSource(sourceFeature);
                config.setPayWallFor(content);

                OcrPayWallDialog dialog = new OcrPayWallDialog(config);
                dialog.show(((AppCompatActivity) topActivity).getSupportFragmentManager(), sourceFeature);
            }
        }

    }

    /**
     * OK hands the paths back through returnOcrImages, each wrapped in an OcrImage that holds only
     * its path, so the camera flow still yields images; this is skipped while inProgress (the
     * recognizeUri flow) or when imgs is null or empty.
     */
    private void showServiceUnavailableDialog(List<String> imgs) {
        AnalyticsTracker.track("ocr", "show_ocr_dialog", "unavailable_service", null);
        DialogHelper.showDialog(R.string.ocr_dialog_service_unavailable_title, R.string.ocr_dialog_service_unavailable_message,
                R.string.ocr_dialog_btn_ok, 0, new Runnable() {
                    @Override
                    public void run() {
                        if (inProgress) {
                            return;
                        }
                        if (imgs != null && imgs.size() != 0) {
                            ArrayList<OcrImage> ocrImages = new ArrayList<>();
                            for (String img : imgs) {
                                OcrImage ocrImage = new OcrImage();
                                ocrImage.setImagePath(img);
                                ocrImages.add(ocrImage);
                            }
                            returnOcrImages(ocrImages);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    /**
     * Entry point for every recognition: it fetches quota first, then branches. A null or empty
     * list only shows a toast. With single, only the first path goes to SingleImageRecognizer;
     * otherwise the batch goes to OcrIdentifyListActivity if it fits the remaining quota, which
     * needs a non-null activity.
     */
    private void recognizeImages(final AppCompatActivity activity, final EvernoteFragment fragment, final List<String> imagePaths, final boolean single) {
        if ((imagePaths == null) || (imagePaths.size() == 0)) {
            ToastUtils.showToast(R.string.no_pic_captured);
            return;
        }
        //obtain quota at first
        OcrRecognizer ocrRecognizer = new OcrRecognizer();
        ocrRecognizer.fetchQuota(new OcrQuotaListener() {
            @Override
            public void onQuotaLoaded(OcrLimitResultBean ocrLimitResult) {
                // A null result only closes the progress dialog and returns before clearPending,
                // so queued images stay.
                if (ocrLimitResult == null) {
                    dismissProgress();
                    return;
                }
                // Remaining count. For example, quota 50 with 48 used leaves 2, so 3 selected
                // images hit the insufficient dialog with 2, while 0 or less goes to the no-quota
                // handling.
                int quota = ocrLimitResult.getQuota()-ocrLimitResult.getUsed();
                log.logDebug("getQuotaSuccess() quota=" + ocrLimitResult.toString(), null);
                if (quota > 0) {
                    // The progress dialog stays up on this path; only the batch and no-quota paths
                    // close it here.
                    if (single) {
                        SingleImageRecognizer singleImageRecognizer = new SingleImageRecognizer(OcrManager.this);
                        String imagePath = imagePaths.get(0);
                        singleImageRecognizer.recognize(imagePath);
                    }
                    //enter image list
                    else {
                        dismissProgress();
                        if (imagePaths.size() > quota) {
                            showQuotaInsufficientDialog(OcrManager.this, activity, quota);
                        } else {
                            Intent intent = new Intent(activity, OcrIdentifyListActivity.class);
                            // The cast holds because every caller in this class passes an
                            // ArrayList.
                            intent.putStringArrayListExtra("EXTRA_OCR_IMGS", (ArrayList<String>) imagePaths);
                            intent.putExtra("EXTRA_FROM_NOTE", fromNote);
                            // From a NewNoteFragment the list screen is started for a result with
                            // request code 123; otherwise it is a plain start from the activity.
                            if (fromNote && fragment != null && fragment instanceof NewNoteFragment) {
                                fragment.startActivityForResult(intent, 123);
                            } else {
                                activity.startActivity(intent);
                            }
                        }
                    }
                } else {
                    dismissProgress();
                    // Zero or negative remaining quota reuses the server's no-quota code 11429, so
                    // both cases show the same paywall or dialog.
                    handleQuotaResult(11429, imagePaths, single);
                }
                clearPending(OcrManager.this);
            }

            @Override
            public void onQuotaFailed(int code) {
                app.text.TrackingTextHelper.logDebugWithInt("getQuotaFail code=", code, log, null);
                dismissProgress();
                // clearPending is not called here, so images queued by a not-logged-in reply
                // remain for the login result.
                handleQuotaResult(code, imagePaths, single);
            }


        });
    }

    /**
     * Public hook for callers to close the recognizeUri progress dialog.
     */
    public void cancelProgress() {
        dismissProgress();
    }

    /**
     * Maps a quota or service error code to UI. 11405 queues the images and starts login, either
     * at once if an activity is visible or through waitForLogin. 11429 shows the no-quota UI for
     * the account level, and 11410 shows the image-size dialog. 200, 11401, 11404, 11414 and any
     * other code show the service-unavailable dialog.
     */
    public void handleQuotaResult(int errorCode,  List<String> imgs, boolean single) {
        if (errorCode == 200) {
            showServiceUnavailableDialog(imgs);
        } else if (errorCode == 11405) {
            //not login
            pendingImages.addAll(imgs);
            pendingSingle = single;

            Activity activity = Global.visibility().getCurrentActivity();
            if (activity != null) {
                LoginGate.startLogin(activity);
                waitingForLogin = true;
            } else {
                waitForLogin(0);
            }

        } else if (errorCode == 11414) {
            showServiceUnavailableDialog(imgs);
        } else if (errorCode == 11401) {
            showServiceUnavailableDialog(imgs);
        } else if (errorCode == 11404) {
            showServiceUnavailableDialog(imgs);
        } else if (errorCode == 11429) {
            //no quota
            AccountLevel level = Global.accountManager().getAccount().getAccountType();
            // Both service levels share the same tracking source and differ only in the fallback
            // feature; the remaining count passed is 0.
            if (level == AccountLevel.BASIC || level == AccountLevel.PLUS) {
                ServiceLevel serviceLevel = Global.accountManager().getAccount().getInfo().getServiceLevel();
                String feature;
                String source;
                if (serviceLevel == ServiceLevel.PLUS) {
                    source = "ocr_plus_no_quota_left";
                    feature = "free_plus_ocr_no_quota_left";
                } else {
                    source = "ocr_free_no_quota_left";
                    feature = "free_plus_ocr_no_quota_left";
                }
                showPaywall(source, feature, 1, 0);
            } else if (level == AccountLevel.PREMIUM) {
                // PREMIUM passes content 2 where the other paywalls pass 1.
                showPaywall("ocr_premium_no_quota_left", "premium_ocr_no_quota_left", 2, 0);
            } else if (level == AccountLevel.BUSINESS) {
                AnalyticsTracker.track("ocr", "show_ocr_dialog", "business_ocr_no_quota_left", null);
                DialogHelper.showDialog(R.string.ocr_dialog_biz_reached_title, R.string.ocr_dialog_biz_reached_message,
                        R.string.ocr_dialog_btn_ok, 0, new BizNoQuotaAction(this), null).show();
            } else if (level == AccountLevel.PRO) {
                AnalyticsTracker.track("ocr", "show_ocr_dialog", "professional_ocr_no_quota_left", null);
                // PRO uses NoOpTaskRunnable as its OK action.
                DialogHelper.showDialog(R.string.ocr_dialog_pro_reached_title, R.string.ocr_dialog_pro_reached_message,
                        R.string.ocr_dialog_btn_ok, 0, new NoOpTaskRunnable(this), null).show();
            }
        } else if (errorCode == 11410) {
            // more than 4M image
            DialogHelper.showDialog(R.string.ocr_dialog_exceed_4M_title, R.string.ocr_dialog_exceed_4M_message,
                    R.string.ocr_dialog_btn_ok, 0, new Exceed4MOkAction(this), new Exceed4MCancelAction(this)).show();
        } else {
            showServiceUnavailableDialog(imgs);
        }
    }




    /**
     * Request code 403 marks a fragment start and 404 an activity start; handleActivityResult
     * treats both the same way.
     */
    public void openAlbum(Activity activity, EvernoteFragment fragment, boolean fromOcr) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("EXTRA_FROM_OCR", fromOcr);
        if(fragment != null) {
            fragment.startActivityForResult(intent, 403);
        } else {
            activity.startActivityForResult(intent, 404);
        }

    }


    /**
     * Starts OCR from an existing note: clearing callback makes the results save as a new note
     * tied to sourceGuid and sourceTitle.
     */
    public void startOcr(Activity activity, String sourceGuid, String sourceTitle) {
        callback = null;
        this.sourceGuid = sourceGuid;
        this.sourceTitle = sourceTitle;
        launchMultishotCamera(activity, null, false);
        AnalyticsTracker.track("new_note", "click_ocr_btn", "skittle", null);
    }

    /**
     * Routes results of the camera (401/402), album (403/404) and login (1001) screens back into
     * recognizeImages and ignores other codes; camera and album lists larger than 9 are rejected
     * before any further work.
     */
    public void handleActivityResult(final AppCompatActivity activity, EvernoteFragment fragment, int requestCode, Intent data) {
        switch (requestCode) {
            // multishot camera, started from an activity or a fragment
            case 401:
            case 402:
                // Prepares the camera helper again when eligible, as launchMultishotCamera did
                // before opening the camera.
                if (Global.features().isEligible()) {
                    CameraHelper.prepare();
                }

                MagicResultIntent magicResultIntent = MagicResultIntent.wrap(data);
                // The camera can ask to switch to the album; that opens the album with fromOcr
                // true and ends handling of this result.
                if (magicResultIntent != null && magicResultIntent.isOpenAlbum()) {
                    openAlbum(activity, fragment, true);
                    AnalyticsTracker.track("ocr", "click_gallery", "taking_ocr", null);
                    return;
                }

                ArrayList<MagicImageResult> imageResults = magicResultIntent.getImageResults();
                if (imageResults == null || imageResults.isEmpty()) {
                    return;
                }
                AnalyticsTracker.track("ocr", "click_batch_ocr", "batch_ocr", null);
                // The limit is checked before missing files are dropped, so 10 results with 2
                // missing files are still rejected.
                if (imageResults.size() > 9) {
                    showTooManyImagesDialog(activity);
                    return;
                }

                ArrayList<String> images = new ArrayList<>();
                for (ImageResult imageResult : imageResults) {
                    String imagePath = imageResult.getImagePath();
                    File imagePathFile = new File(imagePath);
                    // Paths whose file is gone are logged and skipped; if all are gone,
                    // recognizeImages gets an empty list and shows the no-picture toast.
                    if (!imagePathFile.exists()) {
                        log.logError("OcrEngine:multishotcamera file does not exist:" + imagePath, null);
                        continue;
                    }
                    images.add(imagePath);

                }
                recognizeImages(activity, fragment, images, false);
                break;
            // album, started from a fragment or an activity
            case 403:
            case 404:
                // A cancelled album returns no data.
                if (data == null) {
                    return;
                }
                ArrayList<AlbumFile> albums = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                if (albums == null || albums.size() == 0) {
                    return;
                }
                if (albums.size() > 9) {
                    showTooManyImagesDialog(activity);
                    return;
                }
                ArrayList<String> imgs = new ArrayList<>();
                for (AlbumFile albumFile : albums) {
                    imgs.add(albumFile.getPath());
                }
                recognizeImages(activity, fragment, imgs, false);
                break;
            // back from login
            case 1001:
                // Ignores login results that this manager did not start.
                if (!waitingForLogin) {
                    return;
                }
                // Replays the queued images only when the account now has an auth token; the flag
                // is cleared either way, so a later 1001 result does nothing.
                if (!TextUtils.isEmpty(Global.accountManager().getAccount().getInfo().getAuthToken())) {
                    recognizeImages(activity, fragment, pendingImages, pendingSingle);
                }
                waitingForLogin = false;
                break;
            default:
                break;
        }

    }

    /**
     * With a callback set, the images go back as the visible activity's RESULT_OK data under
     * EXTRA_OCR_IMAGES, and that activity finishes only if it is OcrIdentifyListActivity. Without
     * a callback, OcrNoteSaver saves them into the widget notebook or the account's default
     * notebook, together with the current source note.
     */
    public void returnOcrImages(ArrayList<OcrImage> ocrImages) {
        if (callback != null) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("EXTRA_OCR_IMAGES", ocrImages);
            Activity topActivity = Global.visibility().getCurrentActivity();
            if (topActivity != null) {
                topActivity.setResult(Activity.RESULT_OK, data);
                if (topActivity instanceof OcrIdentifyListActivity) {
                    topActivity.finish();
                }
            }
        } else {
            String notebookGuid;
            if (!TextUtils.isEmpty(widgetNotebookGuid)) {
                notebookGuid = widgetNotebookGuid;
            } else {
                notebookGuid = Global.accountManager().getAccount().getInfo().getDefaultNotebookGuid();
            }
            OcrNoteSaver ocrNoteSaver = new OcrNoteSaver(notebookGuid, ocrImages, null, sourceGuid, sourceTitle);
            ocrNoteSaver.save(true);
        }
    }

    /**
     * Clears the stored source guid and title; the arguments are not read.
     */
    public void resetSource(String sourceGuid, String sourceTitle) {
        this.sourceGuid = null;
        this.sourceTitle = null;
    }

    public void setCallback(AppUtils callback) {
        this.callback = callback;
    }

    /**
     * Resets inProgress and records fromNote. If the camera cannot be launched at all, the album
     * opens instead. When the feature check fails, only one permission is requested per call:
     * camera first, and storage once camera is granted.
     */
    public void launchMultishotCamera(Activity activity, EvernoteFragment fragment, boolean fromNote) {
        inProgress = false;
        this.fromNote = fromNote;
        if (!Global.features().isLaunchable(activity)) {
            openAlbum(activity, fragment, true);
            return;
        }
        if (Global.features().canUseFeature(activity, FeatureFlags.Feature.MULTISHOT_CAMERA, null) && Global.features().isSupported(activity)) {

            try {
                // Grants a pin-lock grace period for the camera process, prepares the camera and
                // applies smart notebook settings before the camera starts.
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
                CameraHelper.prepare();
                SmartNotebookSettingsActivity.SettingsHelper.forAccount(Global.accountManager().getAccount()).apply();
                TutorialCards.updateFeatureUsed(activity, TutorialCards.FeatureType.SNAPSHOT, true);

                Intent intent = new MagicIntent.Builder()
                        .setIsFromWidget(false)
                        .setAskForLocationPermission(AppPrefs.askForLocation.get())
                        .build()
                        .createIntentFromOCR(activity);
                StorageMigrationJob.run();
                // The fragment starts the camera with 402 only when a fragment is given and the
                // flow comes from a note; otherwise the activity starts it with 401.
                if(fragment != null && fromNote) {
                    fragment.startActivityForResult(intent, 402);
                } else {
                    activity.startActivityForResult(intent, 401);
                }
            } catch (Exception e) {
                // Any failure while preparing or starting the camera is logged, shows a toast and
                // returns before the enter_batch_ocr event is tracked.
                log.logError("exception launching multishot camera in ocr", e);
                ToastUtils.showToastWithGravity(R.string.no_activity_found, 0, 0);
                return;
            }
            AnalyticsTracker.track("ocr", "enter_batch_ocr", "", null);
        } else {
            PermissionManager permissionManager = PermissionManager.getInstance();
            if (!permissionManager.hasPermission(Permission.CAMERA)) {
                PermissionManager.getInstance().requestPermission(Permission.CAMERA, activity);
            } else if (!permissionManager.hasPermission(Permission.STORAGE)) {
                PermissionManager.getInstance().requestPermission(Permission.STORAGE, activity);
            }
        }
    }

    /**
     * Acts only on the widget OCR action in the China edition. It stores the widget's notebook
     * guid for returnOcrImages, clears the callback so results are saved as a note, and opens the
     * camera.
     */
    public void handleWidgetIntent(Intent intent, Activity activity) {
        if (intent == null) {
            return;
        }

        if ("com.evernote.widget.action.WIDGET_OCR".equals(intent.getAction())
                && com.evernote.util.EditionHelper.isChinaEdition()) {
            widgetNotebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            OcrManager.getInstance().setCallback(null);
            OcrManager.getInstance().launchMultishotCamera(activity, null, false);
        }
    }


    /**
     * Recognizes one image given as a content URI string, and sets inProgress first, even for an
     * empty path. The URI is resolved to a file path on an io thread with the user id stripped,
     * and the result comes back on the main thread, where recognizeSingle starts the quota check.
     * An unresolvable path closes the progress dialog and shows a toast.
     */
    public void recognizeUri(final String path) {
        inProgress = true;
        if (TextHighlightUtil.isEmpty(path)) {
            return;
        }
        log.logDebug("resUriString=" + path, null);
        Activity activity = Global.visibility().getCurrentActivity();
        if (activity != null) {
            // With no visible activity nothing is shown, and dismissProgress closes any dialog
            // left from an earlier call.
            progressDialog = DialogHelper.showProgressDialog(activity, activity.getString(R.string.processing), null);
            progressDialog.show();
        } else {
            dismissProgress();
        }

        SingleOnSubscribe<String> single = new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                Account account = Global.accountManager().getAccount();
                Uri uri = Uri.parse(path);
                Uri privateUri = ProviderUris.stripUserId(uri);
                String filePath = account.getFileHelper().resolveUriPath(privateUri, "r");
                // An empty resolved path is turned into an error so that the error consumer
                // handles it.
                if (!TextHighlightUtil.isEmpty(filePath)) {
                    e.onSuccess(filePath);
                } else {
                    e.onError(new Exception());
                }
            }
        };
        RxJavaPlugins.onAssembly(new SingleCreate<>(single)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String filePath) throws Exception {
                if (TextHighlightUtil.isEmpty(filePath)) {
                    ToastUtils.showToast(R.string.ocr_toast_filepath_not_found);
                } else {
                    recognizeSingle(OcrManager.this, filePath, true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissProgress();
                ToastUtils.showToast(R.string.ocr_toast_filepath_not_found);
            }
        });

    }
}
