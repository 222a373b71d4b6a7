/*
 * Shows a bottom-sheet share panel with eight share buttons sized to one computed width, a dismiss
 * control and a publish-to-homepage row. Callers may hide any views by listing their ids in the
 * "extra_hide_view_ids" argument. When the homepage row stays visible, a request asks the service
 * whether the note given in the "EXRTA_NOTE_GUID" argument is already published.
 * ShareExistsCallback then passes the answer to updatePublishState, which switches the row's icon,
 * text and click handling.
 */
package com.evernote.share;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.network.timeout.ErrorLogger;
import app.text.DrawingUtils;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import request.GetRequest;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int DEFAULT_STYLE = DialogFragment.STYLE_NORMAL;
    private View dialogView;

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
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
        dialogView = inflater.inflate(R.layout.dialog_share_note, container);
        Activity context = getActivity();
        if (context == null) {
            return dialogView;
        }
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        float scale = context.getResources().getDisplayMetrics().density;
        // 20 dp is converted to pixels with rounding; for example, density 2.0 gives 40.5, cast to
        // 40.
        int paddings = (int) (20 * scale + 0.5f);
        int childCount = 5;
        // One width is used for every share button, computed from the screen width, the padding
        // and a count of 5.
        int width = DrawingUtils.calculateWidth(size.x, paddings, childCount, -1);
        int[] shares = {
                R.id.dialog_share_image,
                R.id.dialog_share_wechat,
                R.id.dialog_share_moment,
                R.id.dialog_share_weibo,
                R.id.dialog_share_qq,
                R.id.dialog_share_qzone,
                R.id.dialog_share_link,
                R.id.dialog_share_report,
        };
        // Ids absent from this layout, or views without layout params, are skipped and get no
        // listener.
        for (int i : shares) {
            TextView view = dialogView.findViewById(i);
            if (view != null && view.getLayoutParams() != null) {
                view.getLayoutParams().width = width;
                view.setOnClickListener(this);
            }
        }
        // Both views are looked up with no null check, so the layout has to contain them.
        dialogView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
        dialogView.findViewById(R.id.publish_note_decor_txt).setOnClickListener(this);

        // The views the caller names in "extra_hide_view_ids" are hidden; ids not in this layout
        // are skipped.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        int[] hideIds = args.getIntArray("extra_hide_view_ids");
        if (hideIds != null) {
            for (int id : hideIds) {
                View hidden = dialogView.findViewById(id);
                if (hidden != null) {
                    hidden.setVisibility(View.GONE);
                }
            }
        }

        // The publish-state request is sent only when the homepage layout is visible, that is when
        // the caller did not hide it.
        if (dialogView.findViewById(R.id.share_to_homepage_layout).getVisibility() == View.VISIBLE) {
            ImageView publishNoteLogo = dialogView.findViewById(R.id.publish_notes_logo);
            TextView publishNoteDesc = dialogView.findViewById(R.id.publish_notes_desc);
            ImageView loading = dialogView.findViewById(R.id.everhub_state_loading);
            // The logo and description are shown and the loading image hidden before the request
            // goes out, so the row keeps its layout defaults until the reply arrives.
            publishNoteLogo.setVisibility(View.VISIBLE);
            publishNoteDesc.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            // If the token lookup throws, the request is still sent, with an empty "auth" header.
            String token = "";
            try {
                token = Global.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
            }
            GetRequest get = ErrorLogger.getInstance().get();
            get.addHeader("auth", token);
            // The note guid is taken from the "EXRTA_NOTE_GUID" argument and sent as the noteGuid
            // query parameter; a missing key gives null.
            get.addQueryParam("noteGuid", args.getString("EXRTA_NOTE_GUID"));
            get.setUrl(Global.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists");
            // The reply goes to ShareExistsCallback, which calls updatePublishState on this
            // fragment.
            get.enqueue(new ShareExistsCallback(this));
        }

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

    /**
     * 更新发布与取消发布状态
     */
    static void updatePublishState(ShareDialogFragment fragment, boolean isPublished) {

        // A published note's row stops reacting to clicks, while an unpublished one sends its
        // clicks to this fragment's onClick.
        if (isPublished) {
            fragment.dialogView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(null);
        } else {
            fragment.dialogView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(fragment);
        }

        ImageView noteLogo = fragment.dialogView.findViewById(R.id.publish_notes_logo);
        TextView noteDesc = fragment.dialogView.findViewById(R.id.publish_notes_desc);
        ImageView image = fragment.dialogView.findViewById(R.id.publish_note_decor);
        TextView text = fragment.dialogView.findViewById(R.id.publish_note_decor_txt);
        // The logo and description are made visible in both states, matching what onCreateView set
        // before the request.
        noteLogo.setVisibility(View.VISIBLE);
        noteDesc.setVisibility(View.VISIBLE);
        // When published, the unpublish logo, the "has been published" text and the decor text
        // view show with the decor image hidden. When unpublished, these swap to the publish logo,
        // the "publish to homepage" text and the decor image.
        if (isPublished) {
            noteLogo.setImageResource(R.drawable.unpublish_notes_logo);
            noteDesc.setText(R.string.publish_note_has_been_published);
            image.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        } else {
            noteLogo.setImageResource(R.drawable.publish_notes_logo);
            noteDesc.setText(R.string.publish_note_to_homepage);
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }
    }

}
