/*
 * Shows a screen of sample banners: both flag values of EvernoteBanner.show and showOverlay, plus
 * one note-conflict banner built by hand, all placed in the layout's main_layout container. The
 * activity turns off pin lock, returns a fixed name from getGAName and hands the banner helpers a
 * FakeFragment as their host.
 */
package com.evernote.qa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.log.AppLogger;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

import java.util.Date;

public class EvernoteBannersQActivity extends BetterFragmentActivity {
    static {
        AppLogger.forClass(EvernoteBannersQActivity.class);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "EvernoteBannersQActivity";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        ViewGroup mainLayout = (ViewGroup)layoutInflater.inflate(R.layout.activity_evernote_banners_qa, null);
        // Banners go into the inner main_layout view, not the inflated root; the root becomes the
        // content view at the end.
        ViewGroup container = (ViewGroup)mainLayout.findViewById(R.id.main_layout);

        FakeFragment fakeFragment = new FakeFragment();

        //test displaying banners at all possibles locations
        EvernoteBanner.show(this, fakeFragment,container,true);
        // Each helper is called once with each value of its boolean flag, giving four banners in
        // the same container.
        EvernoteBanner.show(this, fakeFragment,container,false);
        EvernoteBanner.showOverlay(this, fakeFragment,container,true);
        EvernoteBanner.showOverlay(this, fakeFragment,container,false);

        EvernoteBanner banner = new EvernoteBanner(this);
        banner.setDefaults();
        banner.setCompact();
        banner.setIcon(0, R.drawable.ic_banner_close);
        banner.setTitle(getString(R.string.note_conflict_title));
        banner.setImage(R.drawable.vd_note_conflict_image);

        // The secondary action gets the "not now" text and grey style, and its text is then hidden
        // by the next step.
        banner.setLowerBannerSecondaryAction
                (getString(R.string.banner_not_now_text), null,
                        R.style.banner_grey_action_text, true);

        banner.setLowerBannerSecondaryTextVisibility(View.GONE);

        // The description embeds the current time through Date.toString, so it differs each time
        // the screen opens.
        banner.setDescription(getString(R.string.note_conflict_detailed, new Date(System.currentTimeMillis()).toString()));
        banner.setBannerClickListener(null);
        banner.setLowerBannerAction(getString(R.string.view_original_note), null);

        ViewUtil.attachBanner(container, banner);

        // The content view is set only after every banner is attached, so the screen appears with
        // all of them in place.
        setContentView(mainLayout);

    }


    /**
     * It is never added through a fragment transaction in this activity, yet it reports itself
     * attached, names itself after the activity and returns dialog id 0.
     */
    public static final class FakeFragment extends EvernoteFragment {

        @Override
        public boolean isAttachedToActivity() {
            return true;
        }

        @Override
        protected String getFragmentName() {
            return "EvernoteBannersQActivity/fakeFragment";
        }

        @Override
        public int getDialogId() {
            return 0;
        }
    }


}
