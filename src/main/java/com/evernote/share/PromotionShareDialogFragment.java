/*
 * Offers a bottom-sheet dialog with WeChat and Moments share buttons for a promotion whose code
 * comes in the "share_activity_code" argument. A click on either button records a preference flag,
 * requests share details from a URL built from the account's service URL, the code and the target,
 * and closes the dialog at once. ShareInfoCallback parses the reply into the fragment's shareInfo
 * field. It then either shares straight away or first loads the promotion icon through Glide, so
 * that ThumbnailTarget can attach a size-limited PNG thumbnail before sharing. Every share goes
 * through ShareManager with the activity captured at click time.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;
import app.text.DrawingUtils;
import app.share.ShareManager;
import com.bumptech.glide.Glide;
import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import request.GetRequest;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

import share.ShareTarget;

public class PromotionShareDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Kept as a field so the response callback can take a Context for Glide after the dialog is
     * dismissed.
     */
    View dialogView;
    private String shareActivityCode;
    /**
     * Set by ShareInfoCallback and later read by ThumbnailTarget; it carries over between clicks
     * on the same fragment instance.
     */
    ShareInfo shareInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Clicks that arrive while the host is gone or finishing are ignored, since the share
        // needs a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShareTarget target = null;
        int id = v.getId();
        // The dismiss button leaves target null, so no request follows.
        if (id == R.id.dialog_share_dismiss) {
            dismiss();
        } else if (id == R.id.dialog_share_moment) {
            target = ShareTarget.MOMENTS;
            // Both share buttons set the same flag before the request is sent, whatever the
            // request's result.
            AppPreferences.getInstance().edit().putBoolean("extra_click_share", true).apply();
        } else if (id == R.id.dialog_share_wechat) {
            target = ShareTarget.WECHAT;
            AppPreferences.getInstance().edit().putBoolean("extra_click_share", true).apply();
        }

        if (target != null) {
                // If any step of the lookup throws, the dialog closes and no request is sent.
                String token = null;
                try {
                    Account account = Global.accountManager().getAccount();
                    Objects.requireNonNull(account);
                    token = EvernoteService.getSessionForAccount(account).getAuthenticationToken();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismiss();
                    return;
                }
                // The request carries the session token in an "auth" header.
                GetRequest get = ErrorLogger.getInstance().get();
                get.addHeader("auth", token);
                // The last path segment is MOMENT for Moments and WECHAT otherwise; for example, a
                // WeChat click on code abc ends in /promotion/abc/sharing/WECHAT.
                get.setUrl(Global.accountManager().getAccount().getInfo().getServiceUrl()
                        + "/third/marketing/lottery/v1/promotion/" + shareActivityCode + "/sharing/"
                        + (target == ShareTarget.MOMENTS ? "MOMENT" : "WECHAT"));
                // The callback keeps its own references to the fragment, target and activity, so
                // the reply is handled after the dismiss below has closed the dialog.
                get.enqueue(new ShareInfoCallback(this, target, activity));
            dismiss();
        }
    }

    /**
     * Handles the share-details reply; a share only starts from here or from ThumbnailTarget.
     */
    private static class ShareInfoCallback extends ResponseCallback {
        final PromotionShareDialogFragment fragment;
        final ShareTarget target;
        final Activity activity;

        ShareInfoCallback(PromotionShareDialogFragment fragment, ShareTarget target, Activity activity) {
            this.fragment = fragment;
            this.target = target;
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, String response) {
            try {
                JSONObject json = new JSONObject(response);
                // The "result" object is serialized back to text and mapped by Gson onto
                // ShareInfo; a JSONException leaves shareInfo as it was.
                fragment.shareInfo = new Gson().fromJson(json.getJSONObject("result").toString(), ShareInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Nothing is shared when no ShareInfo has been stored.
            if (fragment.shareInfo == null) {
                return;
            }
            String promotionShareIcon = fragment.shareInfo.promotionShareIcon;
            // A null or empty icon URL skips the thumbnail step and shares with shareInfo as
            // parsed.
            if (!TextUtils.isEmpty(promotionShareIcon)) {
                Glide.with(fragment.dialogView.getContext())
                        .load(promotionShareIcon)
                        .into(new ThumbnailTarget(this));
            } else {
                ShareManager.getInstance().share(activity, target, fragment.shareInfo);

            }
        }

        /**
         * A failed request shares nothing, and the dialog has already been dismissed.
         */
        @Override
        public void onFailure(int statusCode, String response) {

        }

        /**
         * Receives the icon from Glide; either outcome ends in a share, with or without new
         * thumbnail data.
         */
        private static class ThumbnailTarget extends SimpleTarget {
            final ShareInfoCallback callback;

            ThumbnailTarget(ShareInfoCallback callback) {
                super();
                this.callback = callback;
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed icon load still shares, using shareInfo exactly as parsed.
                ShareManager.getInstance().share(callback.activity, callback.target, callback.fragment.shareInfo);
            }

            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                // Glide delivers the image as a drawable; its bitmap is what gets sized and
                // encoded.
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                int byteCount = bitmap.getByteCount();
                // Scale the bitmap down so that it takes about 64 KB
                if (byteCount > 64 * 1024) {
                    // Width and height are both divided by the square root of the ratio, so the
                    // pixel count, and with it the byte count, shrinks by the ratio itself. For
                    // example, a 512x512 bitmap at 4 bytes per pixel is 1,048,576 bytes: the ratio
                    // is 16 and the scale 4, giving 128x128, which is 65,536 bytes.
                    double scale = Math.sqrt((double) byteCount * 1.0 / (64 * 1024));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
                }
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality value, so the encoded size can still
                // exceed 64 KB after scaling.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
                if (callback.target == ShareTarget.MOMENTS) {
                    // For Moments the encoded PNG is used only if it is at most 65,536 bytes;
                    // otherwise thumbData keeps whatever the parsed reply held. WeChat gets the
                    // encoded bytes whatever their size.
                    if (o.toByteArray().length <= 64 * 1024) {
                        callback.fragment.shareInfo.thumbData = o.toByteArray();
                    }
                } else {
                    callback.fragment.shareInfo.thumbData = o.toByteArray();
                }
                ShareManager.getInstance().share(callback.activity, callback.target, callback.fragment.shareInfo);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.promotion_dialog_share_note, container);

        if (getArguments() != null) {
            // The code is read before the activity check, so it is set even when the sizing below
            // is skipped.
            shareActivityCode = getArguments().getString("share_activity_code");
        }
        Activity context = getActivity();
        // Without an activity the view is returned with no button widths or click listeners set.
        if (context == null) {
            return dialogView;
        }
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        float scale = context.getResources().getDisplayMetrics().density;
        // 20 dp is converted to pixels with rounding; for example, density 3.0 gives 60.5, cast to
        // 60.
        int paddings = (int) (20 * scale + 0.5f);
        int childCount = 5;
        // The button width is worked out from the screen width, that padding and a count of 5,
        // though only two buttons are sized below.
        int width = DrawingUtils.calculateWidth(size.x, paddings, childCount, -1);
        int[] shares = {
                R.id.dialog_share_wechat,
                R.id.dialog_share_moment,
        };
        for (int i : shares) {
            TextView view = dialogView.findViewById(i);
            // Buttons missing from the layout or lacking layout params are skipped and get no
            // listener.
            if (view != null && view.getLayoutParams() != null) {
                view.getLayoutParams().width = width;
                view.setOnClickListener(this);
            }
        }
        // The dismiss view is looked up with no null check, so the layout has to contain it.
        dialogView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);

        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the window full width, lets it wrap its content height and pins it to the bottom
        // of the screen.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }


}
