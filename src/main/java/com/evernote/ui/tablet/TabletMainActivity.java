/*
 * Runs a tablet screen that shows a stack of fragment panes, numbered from 0 up to
 * topContainerNum, where each depth has a container view whose id comes from containerIds and a
 * fragment tagged by getFragmentTag. In landscape the panes live in the LinearLayout
 * landscapeContainers, and the top pane (mMainFragment) shows beside the one below it
 * (rightFragment), sized by layout weight. In portrait they are stacked in portraitContainers with
 * only the top one left visible. handleFragmentAction routes each incoming intent to
 * replaceTopFragment, slideLeft (push a pane), slideRight (pop one) or slideFullRight (pop to
 * depth 0), and the slides run animations guarded by the isSliding flag. Rotation moves the panes
 * between the two layouts through setupLandscapeLayout and setupPortraitLayout, and after these
 * changes refreshToolbar and updateSkittles resync the toolbar and the inner SkittlesHelper menu.
 */
package com.evernote.ui.tablet;

import app.text.DrawingUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import app.text.IntTextHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils2;
import content.ContentClasses;
import app.prefs.CommonUtils;
import intents.NoteListIntents;
import app.log.AppLogger;
import app.tasks.OcrManager;
import app.push.PushHelper;
import app.context.EvernoteBroadcasts;

import com.evernote.Evernote;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialDialog;
import com.evernote.help.TutorialHelper;
import com.evernote.messages.CardManager;
import com.evernote.messages.ExploreEvernoteFragment;
import com.evernote.messages.PopupProducer;
import com.evernote.messaging.MessageThreadChatFragment;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.messaging.notesoverview.SharedWithMeFragment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NoteComposerUtils;
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment;
import com.evernote.ui.BlankPlaceholderFragment;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.FullScreenHost;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.skittles.BaseSkittlesController;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesProvider;
import com.evernote.ui.tags.TagsListFragment;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment;
import com.evernote.ui.workspace.list.WorkspacesListFragment;
import com.evernote.util.ActivityHelper;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main activity for tablets
 */
public class TabletMainActivity extends DrawerAbstractActivity
        implements FullScreenHost, SkittlesProvider {

    protected static final AppLogger LOG = new AppLogger("TabletMainActivity", null);
    /**
     * Layout weights read once from float resources in the static block. In landscape the top pane
     * gets rightWeight and the pane under it gets leftWeight. slideLeft, slideRight,
     * slideFullRight, createContainer, hideLeftPane and setupLandscapeLayout all assign them, so
     * changing them moves every split.
     */
    protected static final float leftWeight, rightWeight;
    /**
     * Shadow width in pixels, truncated from the dimen. It is used for the first pane of a row and
     * for every pane in portrait; later landscape panes use panelDividerWidth instead.
     */
    private static final int firstPanelDividerWidth;

    static {
        // Runs once at class load through the static application context, so these values stay
        // fixed even if the configuration changes later. Only getDimension's pixel value is cast,
        // which drops any fraction, so 6.75 becomes 6.
        Context context = Evernote.getAppContext();
        firstPanelDividerWidth = (int) context.getResources().getDimension(R.dimen.first_panel_divider_width);
        Runnable noOp = NetworkUtils.NO_OP;
        TypedValue value = new TypedValue();
        // getValue with resolveRefs true follows references to the final value, and getFloat reads
        // the raw data as a float, so the resource must be a float-typed value rather than a
        // dimension with a unit.
        context.getResources().getValue(R.dimen.tablet_left_weight, value, true);
        leftWeight = value.getFloat();

        value = new TypedValue();
        context.getResources().getValue(R.dimen.tablet_right_weight, value, true);
        rightWeight = value.getFloat();
    }

    /**
     * True from the start of a slide until its end runnable or the 1300 ms timeout clears it.
     * While it is set, new slides and pushes return at once, refreshToolbar does nothing and the
     * back key is consumed. handleFragmentAction also drops any intent not marked
     * FROM_ENGINE_HELPER_EXTRA.
     */
    protected boolean isSliding;
    /**
     * Typed array of view ids indexed by pane depth: getResourceId(n, 0) is the id given to the
     * inner view of pane n, and a depth past the array's end yields 0. It is obtained in onCreate
     * and recycled in onDestroy, so it must not be read after that.
     */
    protected TypedArray containerIds;
    /**
     * Horizontal row for landscape. Panes sit here side by side, sized by weight, and each is
     * preceded by its shadow view.
     */
    protected LinearLayout landscapeContainers;
    /**
     * Portrait host: panes are stacked full size here, and all but the top are normally GONE.
     */
    protected FrameLayout portraitContainers;
    /**
     * Holds the pane two levels below the top, taken out of the row while a landscape slide runs
     * so that it stays drawn while the row moves. hideLeftPane puts it back into the row.
     */
    protected FrameLayout leftAnimationFrame;
    /**
     * Points at whichever of landscapeContainers and portraitContainers is in use.
     * setupLandscapeLayout and setupPortraitLayout switch it.
     */
    protected ViewGroup currentContainers;
    /**
     * leftFragment and pendingFragment are set while slideLeft animates: the first to the pane
     * being covered, the second to the pane being added. handleFragmentAction ignores actions from
     * either of them until the animation end clears both.
     */
    protected EvernoteFragment leftFragment = null;
    protected EvernoteFragment pendingFragment = null;
    /**
     * The fragment one depth below the top that shows beside the main fragment in landscape. It is
     * null at depth 0, in portrait, and after a pop back to a single pane. getVisibleFragments,
     * updateSkittles, getTitleCustomView and the back-key logic all read it.
     */
    protected EvernoteFragment rightFragment = null;
    protected int panelDividerWidth;
    /**
     * Depth of the top pane, 0 for the bottom pane. It is saved in onSaveInstanceState and
     * restored in onCreate. It is raised only in slideLeft and lowered only in removeTopContainer.
     */
    protected int topContainerNum;
    /**
     * Whether one pane fills the screen. setLocked and setFragmentToFullScreenMode set it, it is
     * saved across recreation, and the back key clears it.
     */
    protected boolean fullScreenMode;
    protected Animation alphaAnimation;
    protected NoteListFragment noteListFragment;
    /**
     * Non-null only while a slide animation runs. The end listeners null it, and
     * onConfigurationChanged cancels it.
     */
    protected ValueAnimator slideAnimator;
    /**
     * Emptied and hidden at the end of every slide animation.
     */
    protected ViewGroup toolbarFakeBitmapHolder;
    protected int shadowColor = Color.parseColor("#c8c8c8");
    /**
     * lastOrientation and currentOrientation hold Configuration orientation values, or -1 until
     * set; onConfigurationChanged compares reports against both. startTopContainerNum is the depth
     * when slideRight began and -1 once that pop is done; slideLeft uses a local of the same name
     * instead.
     */
    protected int lastOrientation = -1;
    protected int startTopContainerNum = -1;
    protected int currentOrientation = -1;
    /**
     * Views of the floating menu: two host containers and four background views. The four
     * backgrounds share skittlesTouchListener, and SkittlesHelper toggles their visibility.
     */
    protected ViewGroup skittlesMainContainer;
    protected ViewGroup leftSkittlesContainer;
    protected View skittlesSplitDivider;
    protected View skittlesSplitLeft;
    protected View skittlesSplitRight;
    protected View skittlesMainBg;
    protected SkittlesHelper skittlesHelper;
    /**
     * Read from the feature flags in onCreate. It changes how onConfigurationChanged filters
     * orientation reports, and whether an open drawer triggers a push there.
     */
    protected boolean skittlesEnabled;
    protected Resources resources;
    /**
     * drawerContainer is created in setContentView with the id stable_drawer_container, which
     * initFragments uses to host the drawer fragment. showDrawerInLayout keeps it inside
     * drawerFragContainer.
     */
    protected FrameLayout fullDrawerFragment;
    protected FrameLayout drawerFragContainer;
    protected FrameLayout drawerContainer;
    /**
     * One listener instance shared by the four menu background views set up in onCreate.
     */
    View.OnTouchListener skittlesTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // A touch on a skittles background collapses the expanded
            // menu and is consumed; other touches pass through.
            if((ev != null) && (ev.getAction() == MotionEvent.ACTION_DOWN)) {
                if(!skittlesHelper.isCollapsed()) {
                    skittlesHelper.collapse();
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Drawer state as tracked by this class. closeDrawerIfOpen reads it instead of asking the
     * DrawerLayout, while onSaveInstanceState saves the live state.
     */
    private boolean drawerOpened;
    /**
     * Mirrors the base action-mode state: setActionMode sets it and dismissActionMode clears it.
     */
    private boolean actionModeStarted = false;
    /**
     * Inflated at most once, on the first getTitleCustomView call made while the account is logged
     * in.
     */
    private View titleCustomView;

    /**
     * Builds the fragment named by the intent's FRAGMENT_ID, gives it the extras as arguments and
     * slides it in as a new top pane. getFragmentNameForIntent is called with onStart false, so an
     * intent with no FRAGMENT_ID gets 2100 written into it and opens a NoteListFragment; the empty
     * Intent from onConfigurationChanged takes that path. The id must map to a name that
     * createFragmentForName accepts.
     */
    private void pushFragmentFromIntent(Intent intent)
    {
        if(isSliding)
            return;
        EvernoteFragment fragment = createFragmentForName(getFragmentNameForIntent(intent, false), intent);
        fragment.setArguments(intent.getExtras());
        fragment.setFragmentIntent(intent);
        slideLeft(fragment, intent);
    }

    /**
     * Pushes fragment_ as a new top pane. It works out the distance to slide, parks the pane that
     * will drop out of view in landscape, adds a container and the fragment, then animates the row
     * or the new pane in over 300 ms. The end runnable hides the pane that is now two levels down.
     * Calls made while isSliding is set are dropped.
     */
    private void slideLeft(EvernoteFragment fragment_, Intent intent)
    {
        if(isSliding)
            return;
        LOG.logDebug("slideLeft", null);
        dismissActionMode();
        // Whichever of the timeout and the end runnable runs first sets hasTimedOut and clears
        // isSliding, so the flag is released once. errorBecauseAniCancelled is set on cancel, so
        // that the end runnable skips its layout work.
        final AtomicBoolean hasTimedOut = new AtomicBoolean(false);
        final AtomicBoolean errorBecauseAniCancelled = new AtomicBoolean(false);
        // Safety net: release the sliding lock if the animation never finishes
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(!hasTimedOut.get()) {
                    hasTimedOut.set(true);
                    isSliding = false;
                }
            }
        }, 1300L);

        // Set only after the timeout is posted. The orientation and depth captured next let the
        // end runnable tell whether the screen changed under the animation.
        isSliding = true;
        final boolean beingLandscape = EvernoteBroadcasts.isLandscape(this);
        final int startTopContainerNum = topContainerNum;
        int j;
        // In landscape the slide distance is the width of the pane under the current top, or 0 at
        // depth 0. If the drawer is closed, that pane is then moved out of the row into
        // leftAnimationFrame at its current width and full height, so it stays drawn while the row
        // slides.
        if(beingLandscape) {
            ViewGroup viewgrouppane_;
            if(startTopContainerNum > 0 && (viewgrouppane_ = findContainerView(currentContainers, startTopContainerNum - 1)) != null)
                j = viewgrouppane_.getWidth();
            else
                j = 0;
            if((topContainerNum > 0) && !isDrawerOpened()) {
                viewgrouppane_ = findContainerView(currentContainers, topContainerNum - 1);
                if(viewgrouppane_ != null) {
                    leftAnimationFrame.setVisibility(View.VISIBLE);
                    leftAnimationFrame.removeAllViews();
                    int k = viewgrouppane_.getWidth();
                    ViewUtil.removeFromParent(viewgrouppane_);
                    leftAnimationFrame.addView(viewgrouppane_, new ViewGroup.LayoutParams(k, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        } else {
            // In portrait the distance is the width of the current top pane. The new pane starts
            // that far to the right and slides over it.
            View containerView = findContainerView(currentContainers, startTopContainerNum);
            if(containerView != null)
                j = containerView.getWidth();
            else
                j = 0;
        }
        // Finishes the slide once the animation ends. It releases isSliding if the timeout has not
        // done so. It then stops without touching the layout if the activity has exited, the
        // animation was cancelled, the depth is not one above the start, or the orientation
        // changed. The finally block always refreshes the toolbar and posts updateSkittles.
        final Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
                LOG.logInfo("slideLeft() runnable start", null);
                try
                {
                    if(!hasTimedOut.get())
                    {
                        hasTimedOut.set(true);
                        isSliding = false;
                    }
                    if(mbIsExited)
                        return;
                    if(errorBecauseAniCancelled.get())
                    {
                        LOG.logInfo("slideLeft() animation cancelled likely due to orientation change", null);
                        return;
                    }
                    // Another push or a pop during the animation changes topContainerNum, and
                    // hiding panes by the new depth would hit the wrong one. For example, a slide
                    // from depth 1 expects 2 here.
                    if(topContainerNum != startTopContainerNum + 1)
                    {
                        LOG.logInfo("slideLeft() mTopContainerNum != startTopContainerNum", null);
                        return;
                    }
                    if(beingLandscape != EvernoteBroadcasts.isLandscape(TabletMainActivity.this))
                    {
                        LOG.logInfo("slideLeft() inLandscape != isLandscape()", null);
                        return;
                    }
                    // In landscape, hideLeftPane moves the pane parked in leftAnimationFrame (now
                    // at topContainerNum - 2) back into the row as GONE, and the frame is
                    // emptied.
                    if(beingLandscape)
                    {
                        hideLeftPane(currentContainers, View.GONE);
                        leftAnimationFrame.removeAllViews();
                    } else
                    {
                        // In portrait the covered pane, now one below the top, is hidden so that
                        // only the new top stays visible.
                        ViewGroup toBeRemovedView = findContainerView(currentContainers, topContainerNum - 1);
                        if(toBeRemovedView != null)
                            toBeRemovedView.setVisibility(View.GONE);
                    }
                }
                finally
                {
                    refreshToolbar();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            updateSkittles();
                        }
                    });
                }
            }
        };
        // In landscape the whole row is translated. In portrait the target is swapped further down
        // for the new top pane alone.
        ViewGroup parent = currentContainers;
        View toBeAnimatedView = parent;
        View animFrom = findContainerView(parent, topContainerNum);
        ViewGroup newChild;
        if(beingLandscape)
        {
            ((LinearLayout.LayoutParams)animFrom.getLayoutParams()).weight = leftWeight;
            // The old top stays on screen as the secondary pane with leftWeight, and becomes both
            // rightFragment and the pending leftFragment. The pre-increment inside the
            // createContainer call raises topContainerNum before the container is built, so the
            // new pane gets the next id and tag, and rightWeight.
            rightFragment = mMainFragment;
            leftFragment = mMainFragment;
            rightFragment.setInSecondaryPane(true);
            newChild = createContainer(parent, null, true, ++topContainerNum);
        } else
        {
            // In portrait the new pane is added full size on top of the FrameLayout stack, after
            // the same pre-increment of the depth.
            newChild = createContainerLayout(parent, null, ++topContainerNum);
            parent.addView(newChild, -1, -1);
        }
        IntTextHelper.appendIntAndLogDebug(new StringBuilder("slideLeft(): mTopContainerNum ").append(topContainerNum - 1).append(" -> "), topContainerNum, LOG, null);
        // From here the new fragment is the main fragment. In landscape the old one is told about
        // its pane change through rightFragment, and the new one stays marked pending until the
        // animation ends.
        mMainFragment.setIsMainFragment(false);
        mMainFragment = fragment_;
        if(rightFragment != null)
            rightFragment.onPaneChanged();
        pendingFragment = mMainFragment;
        // executePendingTransactions runs the add now, so the fragment's view exists inside
        // newChild before the fade and slide start. commitAllowingStateLoss lets the push go
        // through even after state was saved, but such a change is not kept if the activity is
        // recreated.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(getContainerId(topContainerNum), fragment_, getFragmentTag(topContainerNum));
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // The new pane fades in over 150 ms while it slides.
        alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(150L);
        newChild.startAnimation(alphaAnimation);
        showDrawerInLayout();
        if(!beingLandscape)
            toBeAnimatedView = findContainerView(portraitContainers, topContainerNum);
        final View animatedView = toBeAnimatedView;
        final int finalWidth = j;
        skittlesHelper.resetState();
        // Runs from 1 to 0 over 300 ms, and each frame sets translationX to the value times the
        // slide distance. With a distance of 400, the view starts 400 px to the right, is at 200
        // at the midpoint, and ends at 0. A distance of 0 means nothing moves.
        slideAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        slideAnimator.setDuration(300L);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueanimator) {
                Float float1 = (Float)valueanimator.getAnimatedValue();
                if(animatedView != null)
                    animatedView.setTranslationX(float1 * finalWidth);
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {

            // Android calls onAnimationEnd after onAnimationCancel, so the end runnable still
            // runs. The flag set here makes it skip its layout changes, and the view is put back
            // to its rest position.
            @Override
            public void onAnimationCancel(Animator animator) {
                errorBecauseAniCancelled.set(true);
                if(animatedView != null)
                    animatedView.setTranslationX(0.0F);
            }

            // The end runnable is posted rather than run, so it executes after this callback
            // returns. The pending and left references are cleared first, so that
            // handleFragmentAction accepts actions from those fragments again.
            @Override
            public void onAnimationEnd(Animator animator) {
                toolbarFakeBitmapHolder.removeAllViews();
                toolbarFakeBitmapHolder.setVisibility(View.GONE);
                pendingFragment = null;
                leftFragment = null;
                mHandler.post(runnable);
                slideAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            // Places the view at its start offset as soon as the animation starts, before the
            // first update frame.
            @Override
            public void onAnimationStart(Animator animator) {
                if(animatedView != null)
                    animatedView.setTranslationX(finalWidth);
            }
        });
        slideAnimator.start();
        // The intent is set again after the animator starts, and then the soft keyboard is hidden.
        fragment_.setFragmentIntent(intent);
        ActivityHelper.setKeyboardVisible(this, false);
    }

    /**
     * Pops the top pane with a 300 ms slide to the right and then, if an intent is given, handles
     * it on the revealed pane through handleNewIntent. In landscape at depth 1 with no shortcut
     * intent, nothing is removed: the animation only moves the drawer into the layout, and the end
     * runnable skips both the pop and the intent.
     */
    private void slideRight(final Intent intent)
    {
        if(isSliding)
            return;
        LOG.logDebug("slideRight", null);
        dismissActionMode();
        // A shortcut intent makes the pop happen even in landscape at depth 1.
        final boolean comesFromShortcut = intent != null && isShortcutIntent(null, intent);
        // When the pane under the top cannot be found, the method returns before it sets isSliding
        // or posts the timeout.
        final ViewGroup leftContainer = findContainerView(currentContainers, topContainerNum - 1);
        if(leftContainer == null) {
            LOG.logError("slideRight - BAD STATE leftContainer is missing!", null);
            return;
        }
        final AtomicBoolean hasTimedOut = new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Safety net: release the sliding lock if the animation never finishes
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(!hasTimedOut.get()) {
                    hasTimedOut.set(true);
                    isSliding = false;
                }
            }
        }, 1300L);
        isSliding = true;
        // The fragment to drop is captured now, and a CeNoteFragment is told to prepare before it
        // is removed.
        final EvernoteFragment evernoteFragment = mMainFragment;
        prepareFragmentRemoval(evernoteFragment);
        final boolean beingLandscape = EvernoteBroadcasts.isLandscape(this);
        int currentTopContainerNum = topContainerNum;
        // Kept in the field rather than a local, so that removeFromContainer can finish this pop
        // if a rotation rebuilds the layout mid-slide.
        startTopContainerNum = currentTopContainerNum;
        int j;
        View sblToBeShown;
        // In landscape from depth 2 up, the pane two below the top is moved from the row into
        // leftAnimationFrame at the width of the pane under the top, and shown, so it is already
        // drawn in the space the row uncovers. The slide distance is that width. At depth 1 or
        // below, or with no frame, the distance is 0 and nothing moves.
        if(beingLandscape)
        {
            if(currentTopContainerNum <= 1)
                j = 0;
            else
            if(currentContainers != null && leftAnimationFrame != null)
            {
                sblToBeShown = findContainerView(currentContainers, currentTopContainerNum - 2);
                if(sblToBeShown == null)
                {
                    LOG.logWarn("slideRight - container to show is null; using else branch", null);
                    j = 0;
                } else
                {
                    j = findContainerView(currentContainers, topContainerNum - 1).getWidth();
                    ViewUtil.removeFromParent(sblToBeShown);
                    leftAnimationFrame.removeAllViews();
                    leftAnimationFrame.addView(sblToBeShown, new FrameLayout.LayoutParams(j, FrameLayout.LayoutParams.MATCH_PARENT));
                    leftAnimationFrame.setVisibility(View.VISIBLE);
                    sblToBeShown.setVisibility(View.VISIBLE);
                }
            } else
            {
                j = 0;
            }
        } else
        {
            // In portrait the distance is the width of the top pane.
            sblToBeShown = portraitContainers.findViewById(getContainerId(currentTopContainerNum));
            if(sblToBeShown == null)
                j = 0;
            else
                j = sblToBeShown.getWidth();
        }
        View viewToAnimate_;
        // Landscape moves the whole row. Portrait first makes the pane under the top visible
        // behind it, then moves only the top pane.
        if(beingLandscape)
        {
            viewToAnimate_ = currentContainers;
        } else
        {
            viewToAnimate_ = findContainerView(portraitContainers, topContainerNum - 1);
            if(viewToAnimate_ != null)
                viewToAnimate_.setVisibility(View.VISIBLE);
            viewToAnimate_ = findContainerView(portraitContainers, topContainerNum);
        }
        final View toBeAnimatedView = viewToAnimate_;
        final ViewGroup startingLandscape = currentContainers;
        // Completes the pop once the animation ends. After checking that the activity is alive and
        // that depth and layout are unchanged, it removes the old fragment and promotes the pane
        // below to main. In landscape it also reassigns rightFragment and the weights. It then
        // removes the top container and handles the intent. The finally block always refreshes the
        // toolbar.
        final Runnable endRunnable = new Runnable() {

            @Override
            public void run()
            {
                LOG.logInfo("slideRight() runnable start", null);
                try
                {
                    // The view is reset to rest under the same condition that allows the pop
                    // below; otherwise onAnimationEnd leaves it at the slide distance.
                    if(toBeAnimatedView != null && (topContainerNum != 1 || !beingLandscape || comesFromShortcut))
                        toBeAnimatedView.setTranslationX(0.0F);
                    if(!hasTimedOut.get())
                    {
                        hasTimedOut.set(true);
                        isSliding = false;
                    }
                    if(mbIsExited)
                        return;
                    int currentNum = topContainerNum;
                    // A push or pop during the animation changes topContainerNum, so this pop is
                    // abandoned.
                    if(currentNum != startTopContainerNum)
                    {
                        LOG.logInfo("slideRight() mTopContainerNum != topContainerNumAtStart", null);
                        return;
                    }
                    // Comparing the container objects catches a rotation that swapped layouts even
                    // if the orientation test agreed.
                    if(startingLandscape != currentContainers)
                    {
                        LOG.logInfo("slideRight() somehow startingLandscape != isLandscape() test didn't work, and this check catches it", null);
                        return;
                    }
                    // Marks the pop as no longer pending before the removal starts, so that
                    // removeFromContainer will not remove the top container a second time.
                    startTopContainerNum = -1;
                    if(currentNum != 1 || !beingLandscape || comesFromShortcut)
                    {
                        int newIndex = currentNum - 1;
                        if(beingLandscape)
                        {
                            // The landscape branch casts the pane's layout params to
                            // LinearLayout.LayoutParams. If the pane is not in the row, it reports
                            // the state and stops, and it dumps the view tree on about half of
                            // these occurrences.
                            ViewGroup.LayoutParams params = leftContainer.getLayoutParams();
                            if(!(params instanceof LinearLayout.LayoutParams))
                            {
                                LOG.logInfo("slideRight() somehow landed in this bad state where we believe its in landscape mode, but the parent is framelayout: ", null);
                                ViewGroup o = (ViewGroup)leftContainer.getParent();
                                if((new Random()).nextBoolean() && o != null)
                                    ViewUtil.dumpHierarchy(o, "*****");
                                ErrorReporter.report(new Throwable("slideRight ended in bad state, aborting"));
                                return;
                            }
                            try
                            {
                                // A failed removal is only logged, and removeTopContainer below
                                // still drops the pane and tries its fragment again by tag.
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.remove(evernoteFragment);
                                transaction.commitAllowingStateLoss();
                                getSupportFragmentManager().executePendingTransactions();
                            }
                            catch (Exception e)
                            {
                                LOG.logError("Failed to remove fragment", e);
                            }
                            // The fragment one depth down becomes main and is told that it is now
                            // the primary pane.
                            mMainFragment = findFragmentAt(newIndex);
                            if(mMainFragment != null)
                            {
                                mMainFragment.setIsMainFragment(true);
                                mMainFragment.setInSecondaryPane(false);
                                mMainFragment.onPaneChanged();
                            }
                            // If the new main fragment sits in container 0, there is no secondary
                            // pane. Otherwise the pane parked in leftAnimationFrame is brought
                            // back visible and becomes rightFragment with leftWeight. The new
                            // main pane then gets rightWeight below.
                            if(newIndex == 0)
                            {
                                rightFragment = null;
                            } else
                            {
                                hideLeftPane(currentContainers, View.VISIBLE);
                                rightFragment = findFragmentAt(newIndex - 1);
                                if(rightFragment != null)
                                {
                                    rightFragment.setInSecondaryPane(true);
                                    View view2 = findContainerView(currentContainers, newIndex - 1);
                                    if(view2 != null)
                                        ((LinearLayout.LayoutParams)view2.getLayoutParams()).weight = leftWeight;
                                }
                            }
                            ((LinearLayout.LayoutParams)params).weight = rightWeight;
                        } else
                        {
                            try
                            {
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.remove(evernoteFragment);
                                transaction.commitAllowingStateLoss();
                                getSupportFragmentManager().executePendingTransactions();
                            } catch (Exception e)
                            {
                                LOG.logError("Failed to remove fragment", e);
                            }
                            // In portrait there is never a secondary pane, so rightFragment is
                            // cleared.
                            mMainFragment = findFragmentAt(newIndex);
                            if(mMainFragment != null)
                            {
                                mMainFragment.setIsMainFragment(true);
                                mMainFragment.setInSecondaryPane(false);
                                mMainFragment.onPaneChanged();
                            }
                            rightFragment = null;
                        }
                        // The top fragment was already removed above. removeTopContainer drops
                        // the top pane and its shadow, then decrements topContainerNum.
                        removeTopContainer();
                        // The intent is applied only after the depth has dropped, so it acts on
                        // the revealed pane.
                        if(intent != null)
                            handleNewIntent(intent, false);
                        // When no secondary pane remains, the card manager gets the
                        // ACTIVITY_RESULT trigger.
                        if(rightFragment == null)
                        {
                            CardManager.getInstance().handleTrigger(TabletMainActivity.this, getAccount(), PopupProducer.Trigger.ACTIVITY_RESULT);
                        }
                    }
                }
                finally
                {
                    refreshToolbar();
                }
            }
        };
        // The floating menu is reset only when something actually moves.
        if(j != 0)
            skittlesHelper.resetState();
        final int finalWidth = j;
        // Runs from 0 to 1 over 300 ms, moving the view from rest to the slide distance. With 500
        // px, it is 200 px out at 0.4 of the way and ends 500 px to the right, off its slot.
        slideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        slideAnimator.setDuration(300L);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueanimator)
            {
                Float float1 = (Float)valueanimator.getAnimatedValue();
                if(toBeAnimatedView != null)
                    toBeAnimatedView.setTranslationX(float1 * finalWidth);
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {

            // A cancel is handled exactly like an end, so the pop runs when onConfigurationChanged
            // cancels the animator, before the layout is rebuilt.
            @Override
            public void onAnimationCancel(Animator animator)
            {
                onAnimationEnd(animator);
            }

            // Unlike slideLeft, the end runnable runs here synchronously, followed by
            // updateSkittles.
            @Override
            public void onAnimationEnd(Animator animator)
            {
                LOG.logDebug("onAnimationEnd", null);
                toolbarFakeBitmapHolder.removeAllViews();
                toolbarFakeBitmapHolder.setVisibility(View.GONE);
                if(toBeAnimatedView != null)
                    toBeAnimatedView.setTranslationX(finalWidth);
                slideAnimator = null;
                pendingFragment = null;
                leftFragment = null;
                endRunnable.run();
                TabletMainActivity.this.updateSkittles();
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {
            }

            // In landscape at depth 1, the drawer is moved into the layout as the slide starts.
            @Override
            public void onAnimationStart(Animator animator)
            {
                if(toBeAnimatedView != null)
                    toBeAnimatedView.setTranslationX(0.0F);
                if(beingLandscape && topContainerNum == 1)
                    showDrawerInLayout();
            }
        });
        slideAnimator.start();
        ActivityHelper.setKeyboardVisible(this, false);
    }

    /**
     * Wraps a pane with its shadow through createContainerLayout and appends it to the row with
     * width 0, so its width comes only from the weight: rightWeight when left is true, leftWeight
     * otherwise. With weights of 1 and 2, two panes would split a 900 px row into 300 and 600. The
     * shadows take no space, because their negative margins cancel their width.
     */
    private ViewGroup createContainer(ViewGroup parent, ViewGroup containerView, boolean left, int containerNum)
    {
        ViewGroup pane = createContainerLayout(parent, containerView, containerNum);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        if(left)
            params.weight = rightWeight;
        else
            params.weight = leftWeight;
        parent.addView(pane, params);
        return pane;
    }

    /**
     * Only a CeNoteFragment gets a prepareForRemoval call; fragments of other types are left as
     * they are.
     */
    private void prepareFragmentRemoval(Fragment f)
    {
        if(f instanceof CeNoteFragment)
            ((CeNoteFragment)f).prepareForRemoval();
    }

    /**
     * Finds the inner view that carries the id of pane containerNum and returns its parent, which
     * is the pane view from createContainerLayout. It returns null when that id is not under
     * parent, for example while the pane is parked in leftAnimationFrame.
     */
    private ViewGroup findContainerView(ViewGroup parent, int containerNum)
    {
        View v = parent.findViewById(containerIds.getResourceId(containerNum, 0));
        if(v != null)
            return (ViewGroup)v.getParent();
        else
            return null;
    }

    /**
     * Maps a class name from getFragmentNameForIntent to a new fragment. Notebook and tag lists
     * get the account in their arguments and are marked as secondary panes. The others are marked
     * primary, except the profile and workspaces fragments, which are returned as created. A
     * NoteViewFragment name gives a NewNoteFragment when the common editor is on and the content
     * is not a business card. Unknown names give null.
     */
    private EvernoteFragment createFragmentForName(String fragName, Intent intent)
    {
        if(fragName.equals(CommonUtils.getNotebookFragmentClassName()))
        {
            Bundle args = new Bundle();
            EvernoteFragment notebookFragment = CommonUtils.newNotebookFragment(Global.accountManager().putAccount(args, getAccount()));
            notebookFragment.setInSecondaryPane(true);
            return notebookFragment;
        }
        EvernoteFragment evernoteFragment;
        if(fragName.equals(NoteViewFragment.class.getName()))
        {
            ContentClasses clazz = ContentClasses.fromIntent(intent);
            if(NoteListIntents.isCommonEditorEnabled() && clazz != ContentClasses.BUSINESS_CARD)
                evernoteFragment = NewNoteFragment.createFragment(intent, getAccount(), clazz);
            else
                evernoteFragment = new NoteViewFragment();
        } else
        if(fragName.equals(NoteListFragment.class.getName()))
        {
            evernoteFragment = new NoteListFragment();
        } else
        {
            if(fragName.equals(CommonUtils.getTagsListFragmentClassName()))
            {
                Bundle args = new Bundle();
                EvernoteFragment tagListFragment = CommonUtils.newTagsListFragment(Global.accountManager().putAccount(args, getAccount()));
                tagListFragment.setInSecondaryPane(true);
                return tagListFragment;
            }
            if(fragName.equals(ExploreEvernoteFragment.class.getName()))
                evernoteFragment = new ExploreEvernoteFragment();
            else if(fragName.equals(MessageThreadListFragment.class.getName()))
                evernoteFragment = new MessageThreadListFragment();
            else if(fragName.equals(MessageThreadChatFragment.class.getName()))
                evernoteFragment = new MessageThreadChatFragment();
            else if(fragName.equals(SharedWithMeFragment.class.getName()))
                evernoteFragment = new SharedWithMeFragment();
            else {
                if(fragName.equals(ProfileMyMessageContainerFragment.class.getName()))
                    return new ProfileMyMessageContainerFragment();
                if(fragName.equals(WorkspacesListFragment.class.getName()))
                    return new WorkspacesListFragment();
                return null;
            }
        }
        evernoteFragment.setInSecondaryPane(false);
        return evernoteFragment;
    }

    /**
     * Looks up the fragment at a depth by its tag; the result is null when no fragment is attached
     * there.
     */
    private EvernoteFragment findFragmentAt(int j) {
        return (EvernoteFragment)getSupportFragmentManager().findFragmentByTag(getFragmentTag(j));
    }

    /**
     * Turns the FRAGMENT_ID extra into a fragment class name. It returns null for a null intent or
     * for an id it does not know. Unless onStart is true, a missing id is first written into the
     * caller's intent as 2100, so the intent reads as a note list from then on. 5175 and 2100 both
     * give NoteListFragment. For 3750 the result depends on isPremiumAccount for the current
     * account.
     */
    private String getFragmentNameForIntent(Intent intent, boolean onStart)
    {
        String fragName = null;
        if(intent == null)
            return null;
        if(!intent.hasExtra("FRAGMENT_ID") && !onStart)
            intent.putExtra("FRAGMENT_ID", 2100);
        switch(intent.getIntExtra("FRAGMENT_ID", 0)) {
            case 4050:
                fragName = SharedWithMeFragment.class.getName();
                break;
            case 225:
                fragName = CommonUtils.getTagsListFragmentClassName();
                break;
            case 5175:
                fragName = NoteListFragment.class.getName();
                break;
            case 3750:
                fragName = AppUtils2.isPremiumAccount(getAccount()) ? ProfileMyMessageContainerFragment.class.getName() : MessageThreadListFragment.class.getName();
                break;
            case 3825:
                fragName = MessageThreadChatFragment.class.getName();
                break;
            case 5625:
                fragName = WorkspacesListFragment.class.getName();
                break;
            case 300:
                fragName = NoteViewFragment.class.getName();
                break;
            case 75:
                fragName = CommonUtils.getNotebookFragmentClassName();
                break;
            case 3675:
                fragName = ExploreEvernoteFragment.class.getName();
                break;
            case 2100:
                fragName = NoteListFragment.class.getName();
                break;
            default:
                return null;
        }
        return fragName;
    }

    /**
     * Adds a shadow view to container and returns the pane, inflated when newChild is null; the
     * caller adds the pane. Every pane therefore follows its own shadow directly, and
     * removeTopContainer relies on that to remove both.
     */
    @NonNull
    private ViewGroup createContainerLayout(ViewGroup container, @Nullable ViewGroup newChild, int containerNum)
    {
        ImageView shadow = new ImageView(this);
        int shadowWidth = 0;
        // The first view added to an empty container, and every pane in portrait, gets a flat
        // shadow in shadowColor at firstPanelDividerWidth. Later landscape panes get the drawable
        // shadow at panelDividerWidth.
        if(container.getChildCount() == 0 || !EvernoteBroadcasts.isLandscape(this))
        {
            shadow.setBackgroundColor(shadowColor);
            shadowWidth = firstPanelDividerWidth;
        } else
        {
            shadow.setBackgroundResource(R.drawable.shadow_rightpane);
            shadowWidth = panelDividerWidth;
        }
        LinearLayout.LayoutParams shadowLayoutParams = new LinearLayout.LayoutParams(shadowWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // A negative left margin equal to the width pulls the shadow back over the previous pane,
        // so it takes no space; a width of 6 gives a margin of -6.
        shadowLayoutParams.leftMargin = -1 * shadowWidth;
        shadowLayoutParams.gravity = Gravity.BOTTOM;
        container.addView(shadow, shadowLayoutParams);
        if(newChild == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a root. Child 0 of the template must carry RelativeLayout params,
            // because they are cast below.
            newChild = (ViewGroup)layoutInflater.inflate(R.layout.tablet_container, null);
        }
        View view = newChild.getChildAt(0);
        // The id set here is how findContainerView and the fragment transactions find pane
        // containerNum. A pane reused from the other layout gets the same id again.
        view.setId(containerIds.getResourceId(containerNum, 0));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        layoutParams.topMargin = 0;
        return newChild;
    }

    /**
     * Tag for the fragment at a depth, such as EVERNOTE_FRAGMENT_2 for depth 2. The same tag is
     * used when adding, replacing, finding and removing that fragment.
     */
    protected static String getFragmentTag(int containerNum)
    {
        return String.format("EVERNOTE_FRAGMENT_%d", new Object[] {
            Integer.valueOf(containerNum)
        });
    }

    /**
     * Accepts either of the two list actions; any other action, including null, gives false.
     */
    private boolean isNoteListAction(String action)
    {
        return "com.obnevio.action.VIEW_NOTELIST".equals(action) || "com.obnevio.action.VIEW_NOTELIST_TABLET".equals(action);
    }

    /**
     * Runs at the start of each layout rebuild. It returns the parked pane to the row with the
     * given visibility. If a slideRight pop is still pending at the same depth, it also removes
     * the top container now and reloads the main fragment, because the end runnable's container
     * check would abandon that pop after the rebuild.
     */
    private void removeFromContainer(ViewGroup container, int paneVisibility)
    {
        hideLeftPane(container, paneVisibility);
        if(isSliding && startTopContainerNum >= 0 && startTopContainerNum == topContainerNum)
        {
            removeTopContainer();
            startTopContainerNum = -1;
            mMainFragment = findFragmentAt(topContainerNum);
        }
    }

    /**
     * The pane layout counts as locked exactly when the screen is in landscape.
     */
    @Override
    public boolean isLocked()
    {
        return EvernoteBroadcasts.isLandscape(this);
    }

    /**
     * Rebuilds for portrait. It restores the parked pane as visible, drops placeholder panes from
     * the top, and moves every pane from the row into the portrait frame with a new shadow. Only
     * the top pane is shown. It then empties the row and clears rightFragment, because portrait
     * shows a single pane.
     */
    protected void setupPortraitLayout() {
        removeFromContainer(currentContainers, View.VISIBLE);
        // Each removeTopContainer lowers the depth, and the loop reloads the main fragment from
        // the new top; it stops at the first fragment that is not a placeholder.
        for(; mMainFragment instanceof BlankPlaceholderFragment; mMainFragment = findFragmentAt(topContainerNum)) {
            LOG.logDebug("setupLayoutForPortrait(): Remove blank placeholder fragment", null);
            removeTopContainer();
        }

        int i1 = 0;
        int k = topContainerNum;
        // k holds the depth after the placeholders are gone. Each pane keeps its index and id
        // while it changes parent.
        for(; i1 <= k; i1++) {
            ViewGroup view = findContainerView(landscapeContainers, i1);
            if(view != null)
                landscapeContainers.removeView(view);
            ViewGroup viewgrouppane_ = portraitContainers;

            View view1 = createContainerLayout(viewgrouppane_, view, i1);
            viewgrouppane_.addView(view1, -1, -1);
            if(i1 == topContainerNum)
                view1.setVisibility(View.VISIBLE);
            else
                view1.setVisibility(View.GONE);
        }

        if(k > 0) {
            int newTopContainerNum = k - 1;
            View vG = (View)findViewById(getContainerId(newTopContainerNum)).getParent();
            vG.setVisibility(View.GONE);
        }

        showDrawerInLayout();
        landscapeContainers.setVisibility(View.GONE);
        landscapeContainers.removeAllViews();
        landscapeContainers.clearAnimation();
        portraitContainers.setVisibility(View.VISIBLE);
        currentContainers = portraitContainers;
        rightFragment = null;
        if(mMainFragment != null)
            mMainFragment.setInSecondaryPane(false);
    }

    /**
     * Unwinds to depth 0 at once, with no animation: for each depth above 0 it pops one back-stack
     * entry, then removes the top container and its fragment. From depth 3, for example, it pops
     * and removes three times. Pane 0 is then shown, with rightWeight in landscape, and becomes
     * main. The toolbar, menu and drawer are refreshed before the optional intent is handled on
     * it.
     */
    protected void slideFullRight(Intent intent)
    {
        dismissActionMode();
        FragmentManager fragmentManager = getSupportFragmentManager();
        prepareFragmentRemoval(mMainFragment);
        for(; topContainerNum > 0; removeTopContainer())
            fragmentManager.popBackStackImmediate();

        View view = findContainerView(currentContainers, topContainerNum);
        view.setVisibility(View.VISIBLE);
        if(currentContainers == landscapeContainers)
            ((LinearLayout.LayoutParams)view.getLayoutParams()).weight = rightWeight;
        rightFragment = null;
        mMainFragment = (EvernoteFragment)fragmentManager.findFragmentByTag(getFragmentTag(topContainerNum));
        mMainFragment.setIsMainFragment(true);
        refreshToolbar();
        updateSkittles();
        if(EvernoteBroadcasts.isLandscape(this))
            showLandscapeContainers();
        else
            showDrawerInLayout();
        if(intent != null)
            handleNewIntent(intent, false);
    }

    /**
     * Enters or leaves full screen. Entering while the main fragment is not a note list clears the
     * selection in noteListFragment. The pane under the top is hidden while locked and shown again
     * afterwards. The flag is stored before the toolbar and menu refresh, since both read it.
     */
    @Override
    @UiThread
    public void setLocked(boolean flag)
    {
        if(flag && !(mMainFragment instanceof NoteListFragment))
        {
            NoteListFragment listFragment = noteListFragment;
            if(listFragment != null) {
                listFragment.clearSelection();
            }
        }
        if(topContainerNum > 0)
        {
            View view = findContainerView(currentContainers, topContainerNum - 1);
            if(view != null)
                view.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
        LOG.logWarn(new StringBuilder("setFullScreenMode(): ").append(flag).append(" ").toString(), null);
        fullScreenMode = flag;
        refreshToolbar();
        updateSkittles();
    }

    /**
     * True only in landscape, at depth 0 or at depth 1 with a placeholder on top; portrait always
     * gives false.
     */
    public boolean isSingleEmptyPane() {
        final boolean inLandscape = EvernoteBroadcasts.isLandscape(this);
        boolean b = false;
        if(inLandscape) {
            b = (topContainerNum < 1) || ((topContainerNum == 1) && (mMainFragment instanceof BlankPlaceholderFragment));
        }
        return b;
    }

    /**
     * Resolves the intent's component to a class by name through reflection. It returns null when
     * there is no component, or when the class cannot be loaded, which is only logged.
     */
    protected Class getIntentClass(@NonNull Intent intent) {
        Class ret_class = null;
        ComponentName componentname = intent.getComponent();
        if (componentname != null) {
            try {
                ret_class = Class.forName(componentname.getClassName());
            } catch (ClassNotFoundException e) {
                LOG.logError("Couldn't find class", null);
            }
        }
        return ret_class;
    }

    @IdRes
    protected int getContainerId(int i) {
        return containerIds.getResourceId(i, 0);
    }

    /**
     * The depth-0 fragment's toolbar serves as the primary toolbar. The base toolbar is used only
     * when no fragment sits at depth 0.
     */
    @Override
    public Toolbar getPrimaryToolbar() {
        EvernoteFragment evernotefragment = findFragmentAt(0);
        if(evernotefragment != null)
            return evernotefragment.getToolbar();
        return super.getPrimaryToolbar();
    }

    /**
     * Every pane shares the primary toolbar.
     */
    @Override
    protected Toolbar getToolbarForFragment(EvernoteFragment fragment)
    {
        return getPrimaryToolbar();
    }

    /**
     * Prefers the drawer fragment's toolbar and falls back to mToolbar when that one is null.
     */
    @Override
    protected Toolbar getDrawerToolbar() {
        Toolbar toolbar = homeDrawerFragment.getToolbar();
        if(homeDrawerFragment != null)
            toolbar = homeDrawerFragment.getToolbar();
        if(toolbar == null)
            toolbar = mToolbar;
        return toolbar;
    }

    public int getTopContainerNum()
    {
        return topContainerNum;
    }

    /**
     * Id 676 builds the tutorial dialog that spotlights the main floating button; the
     * SHOW_SKITTLES_TABLET_TIP step requests it. Other ids go first to the main fragment, then to
     * the first attached fragment whose dialog ids match, then to the base class.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (id != 676) {
            Dialog dialog = getMainFragment().buildDialog(id);
            if (dialog != null) {
                return dialog;
            }
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if ((fragment instanceof EvernoteFragment) && CommonUtils.isDialogIdMatch(id, (EvernoteFragment) fragment)) {
                        return ((EvernoteFragment) fragment).buildDialog(id);
                    }
                }
            }
            return super.buildDialog(id);
        }
        TutorialDialog tutorialDialog = new TutorialDialog(this);
        tutorialDialog.setTitle(R.string.skittles_fle_new_note_title_tab);
        tutorialDialog.setText(R.string.skittles_fle_new_note_body_tab);
        SpotlightView.SpotlightBuilder rectSpotlightBuilder = new RectSpotlightView.RectSpotlightBuilder(this, skittlesHelper.getMainSkittleView());
        rectSpotlightBuilder.setInteractive(true);
        tutorialDialog.addAnchor(rectSpotlightBuilder.build());
        tutorialDialog.setShowSpotlight(true);
        tutorialDialog.setCancelable(false);
        return tutorialDialog;
    }

    /**
     * Replaces the top fragment with the one named by the intent. Id 3375 instead starts
     * NewNoteActivity with the same intent and closes the drawer. The drawer closes at once only
     * with CLOSE_DRAWER_IMMEDIATE and without KEEP_DRAWER_OPEN_EXTRA; the local named landscape
     * holds the latter flag.
     */
    protected void handleNewIntent(Intent intent, boolean comesFromNav)
    {
        LOG.logDebug("handleNewIntent called", null);
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if(fragmentId == 3375)
        {
            LOG.logDebug("handleNewIntent:: NewNoteFragment can't run inside this activity, just launch the NewNoteActivity", null);
            intent.setClass(this, NewNoteActivity.class);
            startActivity(intent);
            closeDrawerImmediately();
            drawerOpened = false;
            return;
        }
        boolean landscape = false;

        try {
            landscape = intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", landscape);
            if(!landscape && intent.getBooleanExtra("CLOSE_DRAWER_IMMEDIATE", landscape)) {
                closeDrawerImmediately();
                drawerOpened = false;
            }
            // comesFromNav is passed as onStart, so when it is true a missing FRAGMENT_ID stays
            // missing and the method returns here.
            String targetClassName = getFragmentNameForIntent(intent, comesFromNav);
            if(targetClassName == null)
                return;
            FragmentManager fragmentManager = getSupportFragmentManager();
            Intent currentIntent = null;
            if(mMainFragment != null)
                currentIntent = mMainFragment.getFragmentIntent();
            dismissActionMode();
            // When shouldPopToAllNotes agrees, the whole back stack is unwound with a refresh
            // after each pop, and the all-notes list only receives the intent.
            if(shouldPopToAllNotes(targetClassName, intent))
            {
                LOG.logDebug("handleNewIntent::The bottom most Fragment should be the \"All Notes\" NoteListFragment, so we just pop the back stack.", null);
                while(fragmentManager.getBackStackEntryCount() > 0)
                    popBackStackAndRefresh();

                if(noteListFragment != null)
                    noteListFragment.setFragmentIntent(intent);
                return;
            }
            LOG.logDebug((new StringBuilder("handleNewIntent(): ")).append(intent).append(" ").append(currentIntent).append(" ").append(mMainFragment != null ? mMainFragment.getClass().getName() : null).toString(), null);
            // A request for the same class with the same intent is ignored, and so is any call
            // made before a main fragment exists.
            if(mMainFragment == null || (TextUtils.equals(mMainFragment.getClass().getName(), targetClassName) && NetworkUtils.isSameIntent(intent, currentIntent)))
                return;
            // One back-stack entry is popped first, so the replacement takes the place of an
            // earlier replacement rather than stacking on it. A failure is logged and the replace
            // continues.
            if(fragmentManager.getBackStackEntryCount() != 0)
                try
                {
                    fragmentManager.popBackStackImmediate();
                }
                catch(Exception e)
                {
                    LOG.logError("Failed to pop back stack properly", e);
                }
            EvernoteFragment newFragment = createFragmentForName(targetClassName, intent);
            if(newFragment != null)
            {
                // Added to the back stack, so the back key at depth 0 can pop back to the previous
                // fragment in this pane.
                replaceTopFragment(newFragment, true, true);
                newFragment.setFragmentIntent(intent);
                refreshToolbar();
                updateSkittles();
            }
        }
        finally
        {
            // Runs on every return after the 3375 check, including the early ones, so the drawer
            // highlight follows the intent.
            homeDrawerFragment.selectItemFromIntent(intent, true);
        }
    }

    @Override
    public void dismissActionMode()
    {
        // The base state is cleared first, then the flag that isActionModeStarted also checks.
        super.dismissActionMode();
        actionModeStarted = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        // In landscape with the drawer open, a touch to the right of the drawer layout's measured
        // width closes the drawer and is consumed, so it never reaches the panes.
        if(EvernoteBroadcasts.isLandscape(this) && isDrawerOpened() && motionevent.getX() > (float)drawerLayout.getMeasuredWidth())
        {
            closeDrawer();
            drawerOpened = false;
            updateSkittles();
            updateSkittles();
            return true;
        } else
        {
            return super.dispatchTouchEvent(motionevent);
        }
    }

    @Override
    public boolean isFullScreenMode()
    {
        return fullScreenMode;
    }

    public void setFullScreenMode(boolean flag)
    {
        // Same effect as calling setLocked with the flag.
        setLocked(flag);
    }

    /** The fragment's pane takes the whole screen, or gives it back. */
    public void setFragmentFullScreen(EvernoteFragment fragment, boolean flag)
    {
        setLocked(flag);
    }

    /**
     * With no saved state, it adds the drawer fragment and an all-notes NoteListFragment at depth
     * 0 in one transaction, run at once. On recreation the manager has already restored the
     * fragments, so this only rebinds the drawer and, by tag, the main fragment and, in landscape,
     * rightFragment. It depends on the topContainerNum restored in onCreate.
     */
    @Override
    protected void initFragments(Bundle bundle)
    {
        boolean inLandscape = EvernoteBroadcasts.isLandscape(this);
        if(bundle == null)
        {
            homeDrawerFragment = new HomeDrawerFragment();
            FragmentManager fmgr = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fmgr.beginTransaction();
            fragmentTransaction.add(R.id.stable_drawer_container, homeDrawerFragment, "EVERNOTE_HOME_FRAGMENT");
            noteListFragment = new NoteListFragment();
            noteListFragment.setFragmentIntent(NoteListIntents.createAllNotesIntent(this));
            mMainFragment = noteListFragment;
            fragmentTransaction.add(getContainerId(0), noteListFragment, getFragmentTag(0));
            fragmentTransaction.commitAllowingStateLoss();
            fmgr.executePendingTransactions();
        } else
        {
            homeDrawerFragment = (HomeDrawerFragment)getSupportFragmentManager().findFragmentByTag("EVERNOTE_HOME_FRAGMENT");
            for(int i = 0; i <= topContainerNum; i++)
            {
                EvernoteFragment newFragment = findFragmentAt(i);
                if(i == topContainerNum)
                    mMainFragment = newFragment;
                else
                if(inLandscape && i == topContainerNum - 1)
                    rightFragment = newFragment;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public SkittlesController getSkittlesController(EvernoteFragment evernotefragment)
    {
        // Gives the menu controller only to the fragment it is attached to; any other fragment, or
        // null, gets null.
        if(evernotefragment == null || skittlesHelper.getAttachedFragment() != evernotefragment)
            return null;
        else
            return skittlesHelper;
    }

    protected boolean isMessageThreadIntent(@NonNull Intent intent)
    {
        // Matches 3825, which getFragmentNameForIntent maps to MessageThreadChatFragment, or a
        // component naming that class.
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        Class clazz = getIntentClass(intent);
        return fragmentId == 3825 || clazz == MessageThreadChatFragment.class;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public EvernoteFragment getFocusedEvernoteFragment()
    {
        // Always returns the main fragment, whatever the action mode or drawer state.
        if(isActionModeStarted())
            return getMainFragment();
        boolean drawerStatusLeft = false;
        if(drawerLayout != null)
            drawerStatusLeft = drawerLayout.isDrawerOpen(Gravity.LEFT);
        if(drawerStatusLeft)
            return getMainFragment();
        else
            return getMainFragment();
    }

    @Override
    @Deprecated
    @SuppressLint("InflateParams")
    public View getTitleCustomView()
    {
        // Inflated once while logged in, with the alternate logo when the account info asks for
        // it. It is returned only in landscape outside full screen, and only when there is no
        // secondary pane or a slide is running at depth 1; otherwise the result is null.
        if(titleCustomView == null && getAccount().isLoggedIn())
        {
            titleCustomView = getLayoutInflater().inflate(R.layout.en_title_layout, null, false);
            if(getAccount().getInfo().showsAlternateLogo()) {
                ImageView imageView = (ImageView)titleCustomView.findViewById(R.id.main_icon);
                imageView.setImageResource(R.drawable.en_ab_logo_text_yxbj);
            }
        }
        if(EvernoteBroadcasts.isLandscape(this) && !fullScreenMode && (rightFragment == null || isSliding && topContainerNum == 1))
            return titleCustomView;
        return null;
    }

    @Override
    public List<EvernoteFragment> getVisibleFragments()
    {
        // Main fragment first, then the secondary pane when there is one, so the list holds one or
        // two entries.
        ArrayList<EvernoteFragment> list = new ArrayList<EvernoteFragment>(2);
        list.add(mMainFragment);
        if(rightFragment != null)
            list.add(rightFragment);
        return list;
    }

    protected boolean isNoteListTarget(Intent intent)
    {
        // True for id 2100, either list action, or a component naming NoteListFragment or
        // DrawerNoteListActivity; false otherwise.
        boolean isNoteListIntent = false;

        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if(fragmentId == 2100)
            return true;
        if(isNoteListAction(intent.getAction()))
            return true;
        Class intentClass = getIntentClass(intent);
        if(intentClass == null)
            return isNoteListIntent;
        if(intentClass == NoteListFragment.class || intentClass == DrawerNoteListActivity.class)
            return true;
        return isNoteListIntent;
    }

    @Override
    public void handleFragmentAction(@Nullable Fragment f, Intent intent, int requestCode, Bundle bundle)
    {
        // Routes a request from a fragment or a new intent, and intent must not be null. It first
        // closes the drawer unless asked to keep it, leaves full screen, and drops requests from
        // pending fragments or during a slide. Finish requests then pop or reset panes, in-screen
        // targets push, replace or pop panes, other activities are started, and main or shortcut
        // intents reset the stack. Exceptions are logged and swallowed.
        app.text.TextJoinHelper.appendAndLogInfo((new StringBuilder("handleFragmentAction() : ")).append(f).append(", ").append(intent).append(", ").append(requestCode).append(", action = "), intent == null ? null : intent.getAction(), LOG, null);
        if(!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false))
            closeDrawer();
        boolean hadLocked = false;
        // Full screen is left for any action except a CeNoteFragment opening the notebook picker.
        // hadLocked records that it was left here.
        if(fullScreenMode && (!(f instanceof CeNoteFragment) || !NotebookPickerActivity.class.equals(getIntentClass(intent))))
        {
            setLocked(false);
            hadLocked = true;
        }
        // Requests marked FROM_ENGINE_HELPER_EXTRA skip both the pending-fragment check and the
        // sliding check below.
        boolean fromHelper = intent.getBooleanExtra("FROM_ENGINE_HELPER_EXTRA", false);
        if(!fromHelper && f != null && (f == leftFragment || f == pendingFragment))
        {
            LOG.logWarn("handleFragmentAction(): Ignore handleFragmentAction since the current fragment is pending", null);
            return;
        }
        if(!fromHelper && isSliding)
        {
            LOG.logWarn("handleFragmentAction(): Ignore handleFragmentAction since currently sliding", null);
            return;
        }
        LOG.logWarn(new StringBuilder("handleFragmentAction(): mTopContainerNum ").append(topContainerNum).toString(), null);
        try {
            // A finish request. With the drawer open or at depth 0, it pops the back stack if
            // there is one. In landscape at depth 1, it restores a full-screen note list or puts a
            // placeholder in the top pane, keeping the list beside it. Deeper, or in portrait at
            // depth 1, it pops the top pane.
            if("ACTION_FRAGMENT_FINISHED".equals(intent.getAction()))
            {
                LOG.logInfo("Finish intent received", null);
                if(topContainerNum <= 0 || isDrawerOpened())
                {
                    if(getSupportFragmentManager().getBackStackEntryCount() > 0)
                        popBackStackAndRefresh();
                } else
                if(topContainerNum == 1 && EvernoteBroadcasts.isLandscape(this))
                {
                    if(hadLocked && (rightFragment instanceof NoteListFragment))
                    {
                        ((NoteListFragment)rightFragment).restoreFromFullScreen();
                        return;
                    }
                    BlankPlaceholderFragment emptyFragment = new BlankPlaceholderFragment();
                    Intent emptyIntent = new Intent();
                    replaceTopFragment(emptyFragment, true, false);
                    emptyFragment.setFragmentIntent(emptyIntent);
                    refreshToolbar();
                    updateSkittles();
                } else
                {
                    slideRight(null);
                }
            } else
            if(!isMainIntent(f, intent) && !isShortcutIntent(f, intent) && !isNoteListAction(intent.getAction()))
            {
                // Requests that are not main, shortcut or list-action intents stay in this screen
                // only when they have a component and target a note list, a note, a message thread
                // or the workspace screen. Anything else starts an activity, through the fragment
                // when there is one.
                boolean handleInThisActivity;
                if(intent.getComponent() != null && (isNoteListTarget(intent) || isNoteViewIntent(intent) || isMessageThreadIntent(intent) || getIntentClass(intent) == WorkspaceDetailActivity.class))
                {
                    handleInThisActivity = true;
                } else
                {
                    handleInThisActivity = false;
                }
                LOG.logDebug((new StringBuilder("handleInThisActivity? ")).append(handleInThisActivity).toString(), null);
                if(handleInThisActivity)
                {
                    Class intentClass = getIntentClass(intent);
                    if(isNoteListTarget(intent))
                    {
                        LOG.logDebug("isForNoteListFragment is true", null);
                        intent.getAction();
                        // FILTER_BY defaults to 8 when absent, so a plain list intent takes the
                        // first branch. Filters 8, 0 and 7 replace the top pane through
                        // handleNewIntent; any other filter goes straight to a note list already
                        // on top.
                        int filterBy = intent.getIntExtra("FILTER_BY", 8);
                        if(filterBy == 8 || filterBy == 0)
                        {
                            LOG.logDebug("all notes or all personal notes", null);
                            handleNewIntent(intent, false);
                        } else
                        if(filterBy == 7)
                        {
                            LOG.logDebug("all business notes", null);
                            handleNewIntent(intent, false);
                        } else
                        if(mMainFragment instanceof NoteListFragment)
                        {
                            LOG.logDebug("main is note list, give intent directly to note list fragment", null);
                            mMainFragment.setFragmentIntent(intent);
                        } else
                        {
                            LOG.logDebug("main is note list, give intent directly to note list fragment", null);
                            // This branch runs when the depth is at most 1, a chat is on top, or
                            // the intent has no thread id. At depth 1 a list-type fragment
                            // replaces the top pane and anything else pops the top pane first;
                            // otherwise the list is pushed. In the other case (depth 2 or more, a
                            // thread id, no chat on top) the new fragment replaces the top pane.
                            if(topContainerNum <= 1 || (mMainFragment instanceof MessageThreadChatFragment) || intent.getLongExtra("ExtraThreadId", 0L) == 0L)
                            {
                                if(topContainerNum == 1)
                                {
                                    EvernoteFragment frag = createFragmentForName(getFragmentNameForIntent(intent, false), intent);
                                    if((frag instanceof NoteListFragment) || (frag instanceof SharedWithMeFragment) || (frag instanceof TagsListFragment) || (frag instanceof NotebookFragment))
                                    {
                                        frag.setArguments(intent.getExtras());
                                        replaceTopFragment(frag, true, false);
                                        frag.setFragmentIntent(intent);
                                        refreshToolbar();
                                        updateSkittles();
                                    } else
                                    {
                                        slideRight(intent);
                                    }
                                } else
                                {
                                    pushFragmentFromIntent(intent);
                                }
                            } else
                            {
                                EvernoteFragment frag = createFragmentForName(getFragmentNameForIntent(intent, false), intent);
                                frag.setArguments(intent.getExtras());
                                replaceTopFragment(frag, true, false);
                                frag.setFragmentIntent(intent);
                                refreshToolbar();
                                updateSkittles();
                            }
                        }
                    } else
                    if(isNoteViewIntent(intent))
                    {
                        // Notes with the common editor: if the main pane already holds an editor,
                        // a viewer or a placeholder, the new fragment replaces it in place;
                        // otherwise it is pushed. Business cards get a NoteViewFragment, a GUID of
                        // -1 gets a placeholder, and anything else gets a NewNoteFragment. getInt
                        // returns 0 when GUID is absent, so that case counts as a regular note.
                        LOG.logDebug("isForNoteView", null);
                        if(NoteListIntents.isCommonEditorEnabled())
                        {
                            LOG.logDebug("common editor", null);
                            EvernoteFragment fragment = null;
                            ContentClasses isBiz = ContentClasses.fromIntent(intent);
                            boolean isBizCard = ContentClasses.BUSINESS_CARD.equals(isBiz);
                            if((mMainFragment instanceof NewNoteFragment) || (mMainFragment instanceof NoteViewFragment) || (mMainFragment instanceof BlankPlaceholderFragment))
                            {
                                boolean e = true;
                                LOG.logDebug("main fragment is new note fragment", null);
                                prepareFragmentRemoval(mMainFragment);
                                if(isBizCard)
                                {
                                    LOG.logDebug("biz card", null);
                                    mMainFragment = NoteViewFragment.newInstance(intent);
                                } else
                                if(intent.getExtras().getInt("GUID") == -1)
                                {
                                    // An existing placeholder is kept for GUID -1, and nothing is
                                    // replaced.
                                    if(!(mMainFragment instanceof BlankPlaceholderFragment))
                                        mMainFragment = new BlankPlaceholderFragment();
                                    else
                                        e = false;
                                } else
                                {
                                    LOG.logDebug("regular note", null);
                                    mMainFragment = NewNoteFragment.createFragment(intent, getAccount(), ContentClasses.fromIntent(intent));
                                }
                                if(e)
                                    replaceTopFragment(mMainFragment, true, false);
                            } else
                            if(isBizCard)
                            {
                                fragment = NoteViewFragment.newInstance(intent);
                                slideLeft(fragment, intent);
                            } else
                            if(intent.getExtras().getInt("GUID") == -1)
                            {
                                fragment = new BlankPlaceholderFragment();
                                slideLeft(fragment, intent);
                            } else
                            {
                                fragment = NewNoteFragment.createFragment(intent, getAccount(), ContentClasses.fromIntent(intent));
                                slideLeft(fragment, intent);
                            }
                        } else
                        if(mMainFragment instanceof BlankPlaceholderFragment)
                        {
                            // Without the common editor, a placeholder on top is replaced by a
                            // viewer, an open viewer just takes the new intent, and any other main
                            // fragment gets a viewer pushed over it.
                            EvernoteFragment noteViewFrag = NoteViewFragment.newInstance(intent);
                            replaceTopFragment(noteViewFrag, true, false);
                            noteViewFrag.setFragmentIntent(intent);
                            refreshToolbar();
                            updateSkittles();
                        } else
                        if(mMainFragment instanceof NoteViewFragment)
                            mMainFragment.setFragmentIntent(intent);
                        else
                            slideLeft(NoteViewFragment.newInstance(intent), intent);
                    } else
                    if(isMessageThreadIntent(intent))
                    {
                        // A chat already on top takes the intent, a placeholder is replaced by the
                        // named fragment, and in every other case the fragment is pushed.
                        if(mMainFragment instanceof MessageThreadChatFragment)
                            mMainFragment.setFragmentIntent(intent);
                        else
                        if(mMainFragment instanceof BlankPlaceholderFragment)
                        {
                            EvernoteFragment frag = createFragmentForName(getFragmentNameForIntent(intent, false), intent);
                            frag.setArguments(intent.getExtras());
                            replaceTopFragment(frag, true, false);
                            frag.setFragmentIntent(intent);
                            refreshToolbar();
                            updateSkittles();
                        } else
                        {
                            pushFragmentFromIntent(intent);
                        }
                    } else
                    if(getIntentClass(intent) == WorkspaceDetailActivity.class)
                    {
                        // An open workspace pager takes the intent; otherwise a new pager is built
                        // from it and pushed.
                        if(mMainFragment instanceof WorkspacePagerFragment)
                        {
                            mMainFragment.setFragmentIntent(intent);
                        } else
                        {
                            WorkspacePagerFragment workspaceFragment = new WorkspacePagerFragment();
                            WorkspacePagerFragment.applyIntent(workspaceFragment, intent);
                            slideLeft(workspaceFragment, intent);
                        }
                    } else
                    if(intentClass == getClass())
                    {
                        // An intent aimed at this activity itself. With a secondary pane showing,
                        // the top pane is popped and the intent is handled afterwards; otherwise
                        // the intent replaces the top pane. Nothing happens while there is no main
                        // fragment.
                        LOG.logDebug("class of intent is tablet main", null);
                        String targetFragClassName = getFragmentNameForIntent(intent, false);
                        if(targetFragClassName == null)
                            return;
                        LOG.logDebug((new StringBuilder("Fragment targetClassName = ")).append(targetFragClassName).toString(), null);
                        if(mMainFragment != null)
                            if(rightFragment != null)
                            {
                                LOG.logDebug("slide right", null);
                                slideRight(intent);
                            } else
                            {
                                handleNewIntent(intent, false);
                            }
                    }
                } else
                if(f != null)
                    startActivityFromFragment(f, intent, requestCode, bundle);
                else
                    startActivityForResult(intent, requestCode);

            } else
            {
                String action = intent.getAction();
                // Main, shortcut and list-action intents end any action mode first.
                dismissActionMode();
                // A message-thread action. A thread list on top selects the thread. A chat on top
                // lets the list beside it select the thread, or takes the intent itself. Otherwise
                // a 3750 intent carrying the thread id as EXTRA_AUTO_SELECT_THREAD_ID is built,
                // the drawer selects it, and the stack is unwound to show it. The outbound id is
                // preferred when present.
                if("com.obnevio.action.VIEW_MESSAGE_THREAD".equals(action))
                {
                    LOG.logDebug("came from notification banners (mostly) and also from shortcut for work chat", null);
                    if(mMainFragment instanceof MessageThreadListFragment)
                    {
                        LOG.logDebug("occurs when you already have a message thread list open, just launch the thread from thread list", null);
                        MessageThreadListFragment fragment = (MessageThreadListFragment)mMainFragment;
                        if(intent.hasExtra("ExtraOutboundThreadId"))
                            fragment.selectThread(intent.getLongExtra("ExtraOutboundThreadId", 0L));
                        else
                            fragment.selectThread(intent.getLongExtra("ExtraThreadId", 0L));
                        return;
                    }
                    if(mMainFragment instanceof MessageThreadChatFragment)
                    {
                        LOG.logDebug("occurs when you have a message thread page open, then we can simply reuse that page.", null);
                        if(rightFragment instanceof MessageThreadListFragment)
                        {
                            MessageThreadListFragment fragment = (MessageThreadListFragment)rightFragment;
                            if(intent.hasExtra("ExtraOutboundThreadId"))
                                fragment.selectThread(intent.getLongExtra("ExtraOutboundThreadId", 0L));
                            else
                                fragment.selectThread(intent.getLongExtra("ExtraThreadId", 0L));
                        } else
                        {
                            mMainFragment.setFragmentIntent(intent);
                        }
                    } else
                    {
                        Intent tmp_i = new Intent();
                        tmp_i.putExtra("FRAGMENT_ID", 3750);
                        if(intent.hasExtra("ExtraOutboundThreadId"))
                            tmp_i.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", intent.getLongExtra("ExtraOutboundThreadId", 0L));
                        else
                            tmp_i.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", intent.getLongExtra("ExtraThreadId", 0L));
                        homeDrawerFragment.selectItemFromIntent(tmp_i, true);
                        // Depth 0 replaces the top pane, depth 1 pops with the intent, and deeper
                        // stacks unwind to depth 0 before handling it.
                        if(topContainerNum == 0)
                            handleNewIntent(tmp_i, false);
                        else
                        if(topContainerNum == 1)
                            slideRight(tmp_i);
                        else
                            slideFullRight(tmp_i);
                    }
                } else
                if(topContainerNum == 0)
                {
                    // At depth 0 the intent simply replaces the top pane.
                    LOG.logDebug("top container number is zero.", null);
                    handleNewIntent(intent, false);
                } else
                if(topContainerNum == 1 && !intent.getBooleanExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER", false))
                {
                    // At depth 1, outside an account switch: in landscape, a list-type fragment
                    // replaces the depth-0 fragment on the back stack and becomes the secondary
                    // pane, then a placeholder fills the top pane, giving a list with an empty
                    // pane beside it. In other cases the top pane is popped and the intent is
                    // handled on the pane below.
                    LOG.logDebug("top container number is 1 but home drawer is open. open correct list and default item", null);
                    EvernoteFragment frag = createFragmentForName(getFragmentNameForIntent(intent, false), intent);
                    if(EvernoteBroadcasts.isLandscape(this) && ((frag instanceof NoteListFragment) || (frag instanceof SharedWithMeFragment) || (frag instanceof TagsListFragment) || (frag instanceof NotebookFragment) || (frag instanceof MessageThreadListFragment)))
                    {
                        frag.setArguments(intent.getExtras());
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(getContainerId(0), frag, getFragmentTag(0));
                        fragmentTransaction.addToBackStack("");
                        fragmentTransaction.commitAllowingStateLoss();
                        rightFragment = frag;
                        getSupportFragmentManager().executePendingTransactions();
                        frag.setFragmentIntent(intent);
                        refreshToolbar();
                        updateSkittles();
                        EvernoteFragment noteViewFrag = new BlankPlaceholderFragment();
                        Intent emptyIntent = new Intent();
                        replaceTopFragment(noteViewFrag, true, false);
                        noteViewFrag.setFragmentIntent(emptyIntent);
                        refreshToolbar();
                        updateSkittles();
                        frag.setInSecondaryPane(true);
                    } else
                    if(frag instanceof CeNoteFragment) {
                        frag.setArguments(intent.getExtras());
                        slideRight(intent);
                    } else {
                        LOG.logDebug("top container number is 1 and home drawer is closed. slideRight", null);
                        slideRight(intent);
                    }
                } else
                {
                    // Deeper stacks, and an account switch at depth 1, unwind to depth 0 before
                    // the intent is handled.
                    LOG.logDebug("top container number is greater than 1. slideFullRight", null);
                    slideFullRight(intent);
                }
                // Runs for every main-intent path except the early return for an open thread list.
                onMainIntentHandled(intent);
            }
        }
        catch(Exception e)
        {
            // Any failure while routing is logged and swallowed, so the panes stay as they were at
            // the point of failure.
            LOG.logError("Couldn't handling intent", e);
        }
    }

    @Override
    protected void handleSearchClick() {
        // Searches from the top pane down, and the first NoteListFragment found opens its own
        // search. With no list in any pane, SearchActivity is started with SEARCH_CONTEXT -1.
        FragmentManager fragmentManager = getSupportFragmentManager();
        int i = topContainerNum;
        Fragment curFrag;
        for(; i >= 0; i = i-1) {
            curFrag = fragmentManager.findFragmentByTag(getFragmentTag(i));
            if(curFrag instanceof NoteListFragment) {
                ((NoteListFragment)curFrag).openSearch();
                return;
            }
        }

        Intent intent = new Intent();
        intent.setFlags(0x4000000);
        intent.setClass(this, SearchActivity.class);
        intent.putExtra("SEARCH_CONTEXT", -1);
        startActivity(intent);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent)
    {
        // After the base class, the all-notes list gets the event, then every other fragment from
        // depth 0 to the top except that list and the main fragment. The method always returns
        // false.
        super.handleSyncEvent(context, intent);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(noteListFragment != null)
            noteListFragment.handleSyncEvent(context, intent);
        for(int i = 0; i < topContainerNum + 1; i++)
        {
            Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(i));
            if(fragment != noteListFragment && fragment != mMainFragment && (fragment instanceof EvernoteFragment))
                ((EvernoteFragment)fragment).handleSyncEvent(context, intent);
        }

        return false;
    }

    /**
     * True for 300 or for a component naming NoteViewFragment or the note screen.
     */
    protected boolean isNoteViewIntent(Intent intent)
    {
        Class intentClass;
        boolean flag_ret = false;
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if(fragmentId == 300)
            return true;
        intentClass = getIntentClass(intent);
        if(intentClass == null)
            return flag_ret;
        if(intentClass == NoteViewFragment.class || intentClass == NoteListIntents.noteActivityClass())
            return true;
        return flag_ret;
    }

    @Override
    public boolean isActionModeStarted()
    {
        // True when either this class's flag or the base state says action mode is on.
        return actionModeStarted || super.isActionModeStarted();
    }

    public boolean isShowingSingleNote()
    {
        return mMainFragment instanceof SingleNoteFragment;
    }

    protected boolean isMainIntent(Fragment fragment, Intent intent)
    {
        // Decides whether an intent opens a first-level screen. Only intents with no fragment or
        // from the drawer can qualify; from any other fragment the result is false. Id 75 counts
        // only without extras or without an ex1 string. 2100 counts when FILTER_BY is 8, 7 or 0,
        // with 8 as the default. The other listed ids always count.
        boolean isFirstLevelIntent = false;
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if(fragment == null || (fragment instanceof HomeDrawerFragment))
        {
            switch(fragmentId) {
                case 75:
                    int notebookViewMode = NotebookFragment.DEFAULT_VIEW_MODE;
                    Bundle bundle = intent.getExtras();
                    if(bundle == null || bundle.getString("ex1") == null)
                        if("ACTION_LINK_NOTEBOOK".equals(intent.getAction()))
                            isFirstLevelIntent = true;
                        else
                            isFirstLevelIntent = true;
                    break;
                case 225:
                case 3375:
                case 3675:
                case 3750:
                case 4050:
                case 5175:
                case 5625:
                case 5850:
                case 5925:
                case 6375:
                case 6450:
                    isFirstLevelIntent = true;
                    break;
                case 2100:
                    boolean enableAllNotesFilter = NoteListFragment.ENABLE_ALL_NOTES_FILTER;
                    int filterBy = intent.getIntExtra("FILTER_BY", 8);
                    if(filterBy == 8 || filterBy == 7 || filterBy == 0)
                        isFirstLevelIntent = true;
                    break;
                default :
                    isFirstLevelIntent = false;
            }
        }
        DrawingUtils.appendAndLog(new StringBuilder("isMainIntent? = "), isFirstLevelIntent, LOG, null);
        return isFirstLevelIntent;
    }

    @Override
    public Tutorial.HelpAction loadTutorialStep(Tutorial.HelpTarget helptarget, Bundle bundle)
    {
        // Supplies tablet actions for three tutorial steps and passes the rest to the base class.
        // It returns null when the drawer layout is missing or the activity has exited. The drawer
        // actions call complete only when they change the drawer's state, so opening an already
        // open drawer leaves the step incomplete.
        if(drawerLayout == null || mbIsExited) {
            LOG.logError("Couldn't load tutorial step", null);
            return null;
        }
        switch(helptarget) {
            case OPEN_DRAWER:
                return new Tutorial.HelpAction(helptarget, null, null) {

                    @Override
                    public void execute() {
                        if(!TabletMainActivity.this.mbIsExited && !TabletMainActivity.this.isDrawerOpened()) {
                            AnalyticsTracker.trackEvent("tour", "Milestone", "drawerOpened", 0L);
                            TabletMainActivity.this.openDrawer();
                            TabletMainActivity.this.drawerOpened = true;
                            complete();
                        }
                    }
                };
            case CLOSE_DRAWER:
                return new Tutorial.HelpAction(helptarget, null, null) {

                    @Override
                    public void execute() {
                        if(!TabletMainActivity.this.mbIsExited && TabletMainActivity.this.isDrawerOpened()) {
                            TabletMainActivity.this.closeDrawer();
                            TabletMainActivity.this.drawerOpened = false;
                            AnalyticsTracker.trackEvent("tour", "Milestone", "drawerClosed", 0L);
                            complete();
                        }
                    }
                };
            case SHOW_SKITTLES_TABLET_TIP:
                return new Tutorial.HelpAction(helptarget) {

                    @Override
                    public void execute() {
                        // Shows dialog 676, which buildDialog turns into the spotlight tutorial,
                        // and completes at once.
                        TabletMainActivity.this.betterShowDialog(676);
                        complete();
                    }
                };
            default:
                return super.loadTutorialStep(helptarget, bundle);
        }
    }

    public boolean isRightPaneShowing(Fragment fragment) {
        // True when the given fragment is main, the screen is in landscape, and a top-level
        // secondary pane sits beside it.
        return rightFragment!=null && rightFragment.isTopLevelFragment() && EvernoteBroadcasts.isLandscape(this) && mMainFragment == fragment;
    }

    protected boolean isShortcutIntent(Fragment fragment, @NonNull Intent intent)
    {
        // Only drawer requests, or intents aimed at this activity, can be shortcuts, and only with
        // IS_SHORTCUT set. Then note and list targets qualify, as do notebook requests (75 or
        // NotebookFragment) and list-like requests with FILTER_BY 3 or 9. FILTER_BY defaults to 0
        // here, not 8 as in the other checks.
        boolean flag_ret = false;
        if((fragment instanceof HomeDrawerFragment) || getIntentClass(intent) == getClass())
            if(intent.getBooleanExtra("IS_SHORTCUT", false))
            {
                if(isNoteViewIntent(intent) || isNoteListTarget(intent))
                {
                    flag_ret = true;
                } else
                if(intent.getIntExtra("FRAGMENT_ID", 0) == 75 || getIntentClass(intent) == NotebookFragment.class)
                {
                    flag_ret = true;
                } else
                {
                    int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
                    Class clazz = getIntentClass(intent);
                    if(fragmentId == 2100 || clazz == NoteListFragment.class || clazz == DrawerNoteListActivity.class || clazz == NoteListAloneActivity.class)
                    {
                        int filterBy = intent.getIntExtra("FILTER_BY", 0);
                        if(filterBy == 3 || filterBy == 9)
                            flag_ret = true;
                    }
                }
            }
        DrawingUtils.appendAndLog(new StringBuilder("isShortcutIntent? "), flag_ret, LOG, null);
        return flag_ret;
    }

    protected void popBackStackAndRefresh()
    {
        // Pops one back-stack entry now and takes the main fragment from the top tag. An
        // IllegalStateException from the pop, which the fragment manager throws once state is
        // saved, is ignored, and then the refresh is skipped too.
        try
        {
            getSupportFragmentManager().popBackStackImmediate();
            mMainFragment = findFragmentAt(topContainerNum);
            refreshToolbar();
            updateSkittles();
        }
        catch(IllegalStateException illegalstateexception) { }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOG.logDebug(com.evernote.util.EditionHelper.concatFour("onActivityResult - requestCode = ", requestCode, "; resultCode = ", resultCode), null);
        // Every result goes to the note composer helper. Codes 401, 404 and 1001 also go to
        // OcrManager, before the base class sees the result.
        NoteComposerUtils.handleActivityResult(requestCode, resultCode, data);
        if(requestCode == 401 || requestCode == 404 || requestCode == 1001) {
            OcrManager.getInstance().handleActivityResult(this, null, requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackStackChanged()
    {
        // With no main fragment left, the activity finishes.
        if(mMainFragment == null)
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Filters orientation reports before rebuilding. With the menu enabled, the first report
        // that matches the starting orientation is only recorded. A report equal to the last one
        // or to the current one returns early. A real change, say from portrait (1) to landscape
        // (2) with lastOrientation still -1, cancels any slide, notifies a SharedWithMeFragment in
        // the visible panes, rebuilds the layout and posts a refresh. Exceptions are logged.
        try
        {
            LOG.logInfo("onConfigurationChanged: " + newConfig.orientation + " from " + lastOrientation, null);
            super.onConfigurationChanged(newConfig);
            if(skittlesEnabled && lastOrientation == -1 && newConfig.orientation == currentOrientation)
            {
                lastOrientation = newConfig.orientation;
                return;
            }
            if(lastOrientation == newConfig.orientation)
            {
                if(skittlesEnabled)
                    lastOrientation = newConfig.orientation;
                currentOrientation = newConfig.orientation;
                return;
            }
            if(newConfig.orientation == currentOrientation)
            {
                currentOrientation = newConfig.orientation;
                return;
            }
            lastOrientation = newConfig.orientation;
            currentOrientation = newConfig.orientation;
            // Cancelling makes a running slide finish or stop through its end callbacks before the
            // containers move, and isSliding is cleared in any case.
            if(slideAnimator != null)
            {
                slideAnimator.cancel();
                isSliding = false;
            }
            // With the menu enabled and the drawer open, an empty intent pushes a note list, since
            // its missing FRAGMENT_ID becomes 2100.
            if(skittlesEnabled && isDrawerOpened())
                pushFragmentFromIntent(new Intent());
            // The secondary pane is checked first; the main fragment is notified only when the
            // secondary pane is not a SharedWithMeFragment.
            if(topContainerNum >= 1 && (rightFragment instanceof SharedWithMeFragment)) {
                SharedWithMeFragment sharedWithMeFragmentRight = (SharedWithMeFragment)rightFragment;
                sharedWithMeFragmentRight.onOrientationChanged();
            }
            else
            if((mMainFragment instanceof SharedWithMeFragment)) {
                SharedWithMeFragment sharedWithMeFragment = (SharedWithMeFragment)mMainFragment;
                sharedWithMeFragment.onOrientationChanged();
            }
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                setupLandscapeLayout();
            else
                setupPortraitLayout();
            // Posted so that the refresh runs after the rebuilt layout is in place.
            mHandler.post(new Runnable() {

                @Override
                public void run()
                {
                    refreshToolbar();
                    updateSkittles();
                    mMainFragment.onPaneChanged();
                    setupToolbar(getPrimaryToolbar());
                }
            });
        }
        catch(Exception e)
        {
            LOG.logError("", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // topContainerNum, fullScreenMode and drawerOpened are restored, and containerIds loaded,
        // before super.onCreate; setContentView, the two setup methods and initFragments all read
        // them. currentOrientation starts as 2 in landscape and 1 in portrait, the Configuration
        // orientation values.
        Global.accountManager().updateFromIntent(getIntent(), getAccount());
        mShowDialogCallOrigin = PopupProducer.Trigger.MAIN_ACTIVITY;
        resources = getResources();
        panelDividerWidth = (int)resources.getDimension(R.dimen.panel_divider_width);
        containerIds = resources.obtainTypedArray(R.array.tablet_view_container_ids);
        skittlesEnabled = Global.features().isSkittlesEnabled();
        int i1;
        if(EvernoteBroadcasts.isLandscape(this))
            i1 = 2;
        else
            i1 = 1;
        currentOrientation = i1;
        if(savedInstanceState != null)
        {
            topContainerNum = savedInstanceState.getInt("SS_TOP_CONTAINER_NUM");
            fullScreenMode = savedInstanceState.getBoolean("SS_FULL_SCREEN");
            drawerOpened = savedInstanceState.getBoolean("SS_DRAWER_OPENED");
        }
        super.onCreate(savedInstanceState);
        skittlesMainContainer = (ViewGroup)findViewById(R.id.skittles_main_container);
        leftSkittlesContainer = (ViewGroup)findViewById(R.id.left_skittles_container);
        skittlesSplitDivider = findViewById(R.id.skittles_split_background_divider);
        skittlesSplitLeft = findViewById(R.id.skittles_split_background_left2);
        skittlesSplitRight = findViewById(R.id.skittles_split_background_right);
        skittlesMainBg = findViewById(R.id.skittles_main_bg);
        (skittlesMainBg).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The helper is created before the background listeners are set, because they call into
        // it.
        skittlesHelper = new SkittlesHelper();
        skittlesSplitDivider.setOnTouchListener(skittlesTouchListener);
        skittlesSplitLeft.setOnTouchListener(skittlesTouchListener);
        skittlesSplitRight.setOnTouchListener(skittlesTouchListener);
        skittlesMainBg.setOnTouchListener(skittlesTouchListener);
        // Either the drawer scrim is turned off, or a left-edge shadow is set on the drawer.
        if(ErrorReporter.isScrimDisabled()) {
            drawerLayout.setScrimColor(0);
        } else {
            drawerLayout.setDrawerShadow(R.drawable.tablet_drawer_shadow, Gravity.LEFT);
        }
        // On a fresh launch, a nonzero FRAGMENT_ID is routed like any other request. The snackbar
        // and widget intent are handled only on fresh launches.
        if(savedInstanceState == null && getIntent() != null)
        {
            int i = getIntent().getIntExtra("FRAGMENT_ID", 0);
            app.text.TrackingTextHelper.logDebugWithInt("onCreate - fragmentId = ", i, LOG, null);
            if(i != 0)
                handleFragmentAction(null, getIntent(), 0, null);
            SnackbarUtils.showIfNeeded(this, getAccount(), (ViewGroup)getRootView());
            OcrManager.getInstance().handleWidgetIntent(getIntent(), this);
        }
        PushHelper.openPendingLink(this);
    }

    @Override
    protected Dialog onCreateDialog(int i1)
    {
        // The dialog is built by the first of the main fragment, the secondary pane and the drawer
        // fragment whose dialog ids match. With no match or a null result, the base class builds
        // it.
        Dialog dialog = null;
        if(mMainFragment != null && CommonUtils.isDialogIdMatch(i1, mMainFragment))
            dialog = mMainFragment.onCreateDialog(i1);
        else
        if(rightFragment != null && CommonUtils.isDialogIdMatch(i1, rightFragment))
            dialog = rightFragment.onCreateDialog(i1);
        else
        if(homeDrawerFragment != null && CommonUtils.isDialogIdMatch(i1, homeDrawerFragment))
            dialog = homeDrawerFragment.onCreateDialog(i1);
        if(dialog != null)
            return dialog;
        else
            return super.onCreateDialog(i1);
    }

    @Override
    protected void onDestroy()
    {
        // The typed array is recycled before the base teardown, and the menu helper is released
        // after it.
        if(containerIds != null)
            containerIds.recycle();
        super.onDestroy();
        if(skittlesHelper != null)
            skittlesHelper.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);
        drawerOpened = false;
        refreshToolbar();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        // The slide offset is stored only while the drawer counts as open.
        if(!isDrawerOpened())
            return;
        drawerSlideOffset = slideOffset;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key, in order: a tutorial note list may consume it, an expanded menu collapses, and
        // an open drawer closes. In landscape full screen, an editor may consume it, or else full
        // screen ends. During a slide it is swallowed. Otherwise the activity finishes at top
        // level, the main fragment may consume it, the top pane is popped, or at depth 0 the back
        // stack pops and the drawer selects the note list.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            LOG.logDebug("Handling key back...", null);
            if(TutorialHelper.INSTANCE.isInTutorial() && (noteListFragment != null) && (noteListFragment.onKeyDown(keyCode, event))) {
                return true;
            } else if((skittlesHelper != null) && (!skittlesHelper.isCollapsed())) {
                skittlesHelper.collapse();
                return true;
            } else if(drawerLayout.isDrawerOpen(drawerGravity)) {
                closeDrawer();
                drawerOpened = false;
                return true;
            }
            if(fullScreenMode) {
                if(EvernoteBroadcasts.isLandscape(this)) {
                    if((mMainFragment instanceof NewNoteFragment) && mMainFragment.isAttachedToActivity() && mMainFragment.onKeyDown(keyCode, event))
                        return true;
                    setLocked(false);
                    return true;
                }
                // Outside landscape, full screen is simply dropped and back handling continues.
                fullScreenMode = false;
            }
            if(isSliding)
                return true;
            else if(isDrawerOpened()) {
                LOG.logDebug("home drawer open in landscape, sliding left to close", null);
                closeDrawer();
                drawerOpened = false;
                updateSkittles();
                return true;
            } else {
                // Top level means depth 0, or landscape at depth 1 with a top-level secondary
                // pane. A message screen at top level returns to all notes instead of finishing.
                boolean isTopFragment = (topContainerNum == 0) || (((topContainerNum == 1) && (rightFragment != null) && rightFragment.isTopLevelFragment() && EvernoteBroadcasts.isLandscape(this)));
                if(isTopFragment) {
                    if((mMainFragment instanceof MessageThreadListFragment) || (mMainFragment instanceof MessageThreadChatFragment)) {
                        slideFullRight(NoteListIntents.createAllNotesIntent(this));
                        return true;
                    }
                    LOG.logDebug("Is top level, finishing activity.", null);
                    finish();
                    return true;
                } else if((mMainFragment != null) && mMainFragment.isAttachedToActivity() && (mMainFragment.onKeyDown(keyCode, event)))
                    return true;
                else if(topContainerNum > 0) {
                    slideRight(null);
                    return true;
                } else if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    popBackStackAndRefresh();
                    Intent intent = new Intent();
                    intent.putExtra("FRAGMENT_ID", 2100);
                    homeDrawerFragment.selectItemFromIntent(intent, true);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LOG.logDebug("onNewIntent()", null);
        if(intent == null) {
            LOG.logDebug("onNewIntent()::not handled", null);
            return;
        }
        // Only intents with a nonzero FRAGMENT_ID are routed, and none after the activity has
        // exited.
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if(fragmentId == 0) {
            return;
        }

        LOG.logDebug("is this new?", null);
        if(!mbIsExited)
            handleFragmentAction(null, intent, 0, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Except for the home button, the item is offered in turn to the main, drawer and
        // secondary fragments. Each toolbar menu is compared by reference, and the first fragment
        // that returns true ends the search. Items no fragment claims go to the base class.
        if(item.getItemId() != android.R.id.home) {
            EvernoteFragment evernoteFragments[] = {
                mMainFragment, homeDrawerFragment, rightFragment
            };
            for(int j = 0; j < evernoteFragments.length; j++) {
                EvernoteFragment evernotefragment = evernoteFragments[j];
                if(evernotefragment != null) {
                    Toolbar toolbar = evernotefragment.getToolbar();
                    int defaultFlags = ToolbarUtils.DEFAULT_FLAGS;
                    // Only let a fragment handle the item if it belongs to that fragment's toolbar menu
                    boolean inMenu = false;
                    if(toolbar != null) {
                        Menu menu = toolbar.getMenu();
                        if(menu != null) {
                            for(int k = 0; k < menu.size(); k++) {
                                if(menu.getItem(k) == item) {
                                    inMenu = true;
                                    break;
                                }
                            }
                        }
                    }
                    if(inMenu) {
                        if(evernotefragment.onOptionsItemSelected(item))
                            return true;
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // After the base resume, at most one of the two prompts is shown, the drawer or row is
        // laid out for the orientation, and the drawer selection is resynced.
        if(showCollectPromptIfNeeded())
            LOG.logDebug("onResume(): show Collect prompt", null);
        else if(showSpacesTooltipIfNeeded())
            LOG.logDebug("onResume(): show Spaces tooltip", null);
        if(EvernoteBroadcasts.isLandscape(this))
            showLandscapeContainers();
        else
            showDrawerInLayout();
        updateTopFragmentIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The three keys match those read back in onCreate. The drawer flag is saved from the live
        // drawer, not from the tracked field.
        savedInstanceState.putInt("SS_TOP_CONTAINER_NUM", topContainerNum);
        savedInstanceState.putBoolean("SS_FULL_SCREEN", fullScreenMode);
        savedInstanceState.putBoolean("SS_DRAWER_OPENED", isDrawerOpened());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Does nothing until the drawer fragment exists. After that it resyncs the drawer
        // selection, closes the drawer and posts a menu refresh.
        if(homeDrawerFragment == null) {
            return;
        }
        updateTopFragmentIntent();
        closeDrawer();
        this.mHandler.post(new Runnable() {

            @Override
            public void run()
            {
                updateSkittles();
            }
        });
    }

    protected void updateTopFragmentIntent()
    {
        // Syncs the drawer selection with the depth-0 fragment. For a note list it first writes
        // FRAGMENT_ID 2100 and the list's current filter type into that fragment's own intent, so
        // the drawer can pick the matching item; other fragments' intents are passed as they are.
        // Nothing happens when depth 0 is empty or has no intent.
        EvernoteFragment firstFragment = findFragmentAt(0);
        Intent firstIntent = null;
        if(firstFragment != null)
        {
            if(firstFragment instanceof NoteListFragment)
            {
                firstIntent = firstFragment.getFragmentIntent();
                NoteFilter filter = ((NoteListFragment)firstFragment).getAdapterHelper();
                if(firstIntent != null)
                {
                    firstIntent.putExtra("FRAGMENT_ID", 2100);
                    if(filter != null)
                        firstIntent.putExtra("FILTER_BY", filter.getFilterType());
                }
            } else
            {
                firstIntent = firstFragment.getFragmentIntent();
            }
        }
        if(firstIntent != null)
            homeDrawerFragment.selectItemFromIntent(firstIntent, true);
    }

    protected void updateSkittles()
    {
        // Resets the floating menu and re-attaches it to the visible fragments, in split mode when
        // both exist. Attaching is tried only outside full screen. When nothing was attached or
        // full screen is on, the split backgrounds are hidden and the menu collapses. When the
        // menu is shown, the tutorial prompt is refreshed if present.
        skittlesHelper.resetState();
        skittlesHelper.updateVisibility(true, false);
        boolean showSkittles = false;
        if(!fullScreenMode)
        {
            boolean multiPane = (rightFragment != null) && (mMainFragment != null);
            showSkittles = skittlesHelper.attach(this, multiPane, rightFragment, mMainFragment, leftSkittlesContainer, skittlesMainContainer);
        }
        if(!showSkittles || fullScreenMode)
        {
            skittlesHelper.updateSplitViews(false);
            skittlesHelper.collapse();
        }
        if(showSkittles)
        {
            int promptState = SkittleTutorialPrompt.DEFAULT_STATE;
            SkittleTutorialPrompt prompt = (SkittleTutorialPrompt)findViewById(R.id.skittle_tutorial_prompt);
            if(prompt != null)
                prompt.refresh();
        }
    }

    /**
     * Moves the pane parked in leftAnimationFrame (depth topContainerNum - 2) back into container,
     * just before the pane under the top, and hides the frame. Below depth 2 it does nothing.
     * paneVisibility is the visibility the pane gets: VISIBLE shows it, GONE hides it.
     */
    protected void hideLeftPane(ViewGroup container, int paneVisibility) {
        if(topContainerNum < 2)
            return;
        leftAnimationFrame.setVisibility(View.GONE);
        View sibling = findContainerView(leftAnimationFrame, topContainerNum - 2);
        if(sibling != null)
        {
            // The sibling goes in at the index of the pane under the top minus 1, which is that
            // pane's shadow. For example, at depth 2 with pane0 parked, the row [shadow0, shadow1,
            // pane1, shadow2, pane2] has pane1 at index 2, so pane0 goes in at 1, giving [shadow0,
            // pane0, shadow1, pane1, shadow2, pane2].
            int indexOfOldView = container.indexOfChild(findContainerView(container, topContainerNum - 1));
            ViewUtil.removeFromParent(sibling);
            // In the row the sibling gets width 0 and leftWeight. Any other container gets plain
            // params with width 0.
            if(container instanceof LinearLayout)
            {
                int newIndex = 0;
                LinearLayout.LayoutParams params;
                if(indexOfOldView == 0)
                    newIndex = 0;
                else
                    newIndex = indexOfOldView - 1;
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                container.addView(sibling, newIndex, params);
                ((LinearLayout.LayoutParams)sibling.getLayoutParams()).weight = leftWeight;
            } else {
                int newIndex = 0;
                if(indexOfOldView == 0)
                    newIndex = 0;
                else
                    newIndex = indexOfOldView - 1;
                container.addView(sibling, newIndex, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            sibling.setVisibility(paneVisibility);
        }
    }

    @Override
    protected void refreshActionBarInternal(boolean forceRefresh)
    {
        // invalidateOptionsMenu is overridden in this class with an empty body, so this only
        // reinitialises the toolbar.
        initToolbar();
        LOG.logDebug(new StringBuilder("refreshActionBarInternal():").append(rightFragment).append(" ").append(mMainFragment).toString(), null);
        invalidateOptionsMenu();
    }

    @Override
    public void refreshToolbar()
    {
        // Skipped during a slide or action mode; the end path of each slide calls it again.
        if(isSliding)
            return;
        if(isActionModeStarted())
            return;
        else
            super.refreshToolbar();
    }

    protected void removeTopContainer()
    {
        // Removes the top pane and the view just before it, which is its shadow, from whichever
        // layout holds it. It then removes the fragment by tag and lowers topContainerNum even
        // when no pane was found. For example, [shadow0, pane0, shadow1, pane1] at depth 1 loses
        // index 3, then index 2.
        ViewGroup container = landscapeContainers;
        ViewGroup view = findContainerView(landscapeContainers, topContainerNum);
        if(view == null)
        {
            view = findContainerView(portraitContainers, topContainerNum);
            container = portraitContainers;
        }
        if(view != null)
        {
            int indexOfView = container.indexOfChild(view);
            if(indexOfView < container.getChildCount())
            {
                container.removeViewAt(indexOfView);
                if(indexOfView > 0)
                    container.removeViewAt(indexOfView - 1);
            }
        } else
        {
            LOG.logError("Couldn't remove view, it wasn't in parent", null);
        }
        // The fragment may already be gone, since slideRight removes it first; in that case only
        // the view and the depth change.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(topContainerNum));
        if(fragment != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        LOG.logDebug(new StringBuilder("removeTopContainer(): mTopContainerNum ").append(topContainerNum).append(" -> ").append(topContainerNum - 1).append(" ").append(ErrorReporter.getCallerInfo(5)).toString(), null);
        topContainerNum--;
    }

    @Override
    public void setActionMode(ActionMode actionmode)
    {
        super.setActionMode(actionmode);
        // After each change, actionModeStarted is resynced with the base state.
        actionModeStarted = super.isActionModeStarted();
    }

    @Override
    public void setContentView(int i1)
    {
        // After inflating, it finds the pane hosts and the animation frame, creates the drawer
        // host with the stable id, and lays the panes out for the current orientation.
        super.setContentView(i1);
        toolbarFakeBitmapHolder = (ViewGroup)findViewById(R.id.toolbar_fake_bitmap_holder);
        landscapeContainers = (LinearLayout)findViewById(R.id.landscape_fragment_containers);
        portraitContainers = (FrameLayout)findViewById(R.id.portrait_fragment_containers);
        leftAnimationFrame = (FrameLayout)findViewById(R.id.left_animation_out_frame);
        fullDrawerFragment = (FrameLayout)findViewById(R.id.full_drawer_fragment);
        drawerFragContainer = (FrameLayout)findViewById(R.id.drawer_frag_container);
        drawerContainer = new FrameLayout(this);
        drawerContainer.setId(R.id.stable_drawer_container);
        fullDrawerFragment.addView(drawerContainer, -1, -1);
        if(EvernoteBroadcasts.isLandscape(this))
            setupLandscapeLayout();
        else
            setupPortraitLayout();
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        // The secondary pane decides first, then the main fragment, then the base class.
        if (rightFragment != null) {
            return rightFragment.shouldToolbarCastShadow();
        }
        if (mMainFragment != null) {
            return mMainFragment.shouldToolbarCastShadow();
        }
        return super.shouldToolbarCastShadow();
    }

    @Override
    public boolean isTabletLayout() {
        return true;
    }

    @Override
    public String getGAName()
    {
        return "TabletMainActivity";
    }

    @Override
    @Deprecated
    public View getHomeCustomView()
    {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.tablet_main_activity;
    }

    @Override
    public String getTitleText()
    {
        return null;
    }

    /**
     * Empty override, so calls made here, including the one from refreshActionBarInternal, have no
     * effect.
     */
    @Override
    public void invalidateOptionsMenu()
    {
    }

    public void closeDrawerIfOpen()
    {
        // Uses the tracked flag, so a drawer opened without updating that flag stays open.
        if(drawerOpened)
            closeDrawer();
    }

    /**
     * Keeps drawerContainer inside drawerFragContainer, moving it there from any other parent. It
     * unlocks the drawer now and again on the next message.
     */
    protected void showDrawerInLayout()
    {
        // The view is removed from its current parent first, because a view can have only one
        // parent and addView throws when it already has one.
        ViewGroup currentParent = (ViewGroup)drawerContainer.getParent();
        if(currentParent != null)
        {
            if(currentParent != drawerFragContainer)
            {
                currentParent.removeView(drawerContainer);
                drawerFragContainer.addView(drawerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else
        {
            drawerFragContainer.addView(drawerContainer, -1, -1);
        }
        if(drawerLayout != null)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mHandler.post(new Runnable() {

                @Override
                public void run()
                {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            });
        }
        if(drawerHelper != null)
            drawerHelper.setEnabled(true);
    }

    protected void replaceTopFragment(EvernoteFragment newFragment, boolean isAnimation, boolean addToBackStack)
    {
        // Replaces the fragment in the top pane under the same tag, makes it main, and runs the
        // transaction at once. isAnimation adds no animation: when it is false, a back-stack pop
        // is queued first. With addToBackStack, the replace is recorded so that a later pop
        // restores the previous fragment.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if(isAnimation)
        {
            transaction.replace(getContainerId(topContainerNum), newFragment, getFragmentTag(topContainerNum));
        } else
        {
            manager.popBackStack();
            transaction.replace(getContainerId(topContainerNum), newFragment, getFragmentTag(topContainerNum));
        }
        if(addToBackStack)
            transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
        // mMainFragment is set before the transaction executes, so callbacks run during
        // executePendingTransactions already see the new main fragment.
        mMainFragment = newFragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    public void setFragmentToFullScreenMode(EvernoteFragment frag, boolean fullScreen)
    {
        // At depth 1 and above, full screen hides every pane whose fragment is not frag, and
        // leaving full screen shows all panes from 0 to the top. At depth 0 only the flag changes.
        // The flag is then stored and the toolbar and menu refreshed.
        if(topContainerNum > 0)
        {
            for(int i1 = 0; i1 <= topContainerNum; i1++)
            {
                View view = findContainerView(currentContainers, i1);
                if(view == null)
                    continue;
                if(!fullScreen)
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(findFragmentAt(i1) != frag ? View.GONE : View.VISIBLE);
            }

        }
        LOG.logWarn(new StringBuilder("setFragmentToFullScreenMode(): ").append(fullScreen).append(" ").toString(), null);
        fullScreenMode = fullScreen;
        refreshToolbar();
        updateSkittles();
    }

    protected void showLandscapeContainers()
    {
        // Runs only once the drawer fragment exists. It resets the row's translation to 0,
        // clearing any offset left on it, and places the drawer in the layout.
        if(homeDrawerFragment != null)
        {
            landscapeContainers.setTranslationX(0.0F);
            showDrawerInLayout();
        }
    }

    protected void setupLandscapeLayout() {
        // Rebuilds for landscape. It puts the parked pane back hidden and moves panes 0 to the top
        // from the portrait frame into the row, with shadows and weights. It shows the top pane
        // and, outside full screen, the pane under it, hides the rest, sets the secondary pane and
        // swaps the containers.
        removeFromContainer(currentContainers, View.GONE);
        for(int i1 = 0; i1 <= topContainerNum; i1++)
        {
            ViewGroup view = findContainerView(portraitContainers, i1);
            if(view != null)
                portraitContainers.removeView(view);
            // The top pane gets rightWeight because left is true; the others get leftWeight.
            ViewGroup landscapePane = createContainer(landscapeContainers, view, i1 == topContainerNum, i1);
            if(i1 == topContainerNum)
                landscapePane.setVisibility(View.VISIBLE);
            else
            if(i1 == topContainerNum - 1)
                landscapePane.setVisibility(fullScreenMode ? View.GONE : View.VISIBLE);
            else
                landscapePane.setVisibility(View.GONE);
        }

        if(mMainFragment != null)
            mMainFragment.setInSecondaryPane(false);
        // At depth 1 and above, the fragment under the top becomes the secondary pane.
        if(topContainerNum > 0)
        {
            rightFragment = findFragmentAt(topContainerNum - 1);
            rightFragment.setInSecondaryPane(true);
        }
        landscapeContainers.setVisibility(View.VISIBLE);
        portraitContainers.setVisibility(View.GONE);
        portraitContainers.removeAllViews();
        portraitContainers.clearAnimation();
        currentContainers = landscapeContainers;
        showLandscapeContainers();
    }


    /**
     * Floating-menu controller for this screen. On top of the base controller, it switches the
     * split backgrounds or the main background, depending on whether the menu is attached to the
     * secondary pane, and it toggles the drawer shadow with them.
     */
    private class SkittlesHelper extends BaseSkittlesController
    {
        SkittlesHelper() {
        }

        private boolean isRightFragmentShowing()
        {
            // True only when the menu is attached and its fragment is the current rightFragment.
            return (getAttachedFragment() != null) && (getAttachedFragment() == TabletMainActivity.this.rightFragment);
        }

        /**
         * Showing always includes the right split and the divider, and the left split unless
         * panesShowInContainer is set. Both calls in this class pass false, so the left split is
         * shown too.
         */
        private void setPanesVisible(boolean visible, boolean panesShowInContainer)
        {
            if(visible)
            {
                TabletMainActivity.this.skittlesSplitRight.setVisibility(View.VISIBLE);
                if(!panesShowInContainer)
                    TabletMainActivity.this.skittlesSplitLeft.setVisibility(View.VISIBLE);
                TabletMainActivity.this.skittlesSplitDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                // Hidden, the right split and the divider are INVISIBLE and keep their space;
                // the left split is GONE.
                TabletMainActivity.this.skittlesSplitRight.setVisibility(View.INVISIBLE);
                TabletMainActivity.this.skittlesSplitLeft.setVisibility(View.GONE);
                TabletMainActivity.this.skittlesSplitDivider.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected boolean attachToContainer(Activity activity, ViewGroup viewgroup, EvernoteFragment evernotefragment) {
            // After the base attach, the split views follow the menu's expanded state.
            boolean flag = super.attachToContainer(activity, viewgroup, evernotefragment);
            updateSplitViews(!isCollapsed());
            return flag;
        }

        public void updateSplitViews(boolean visible)
        {
            // When attached to the secondary pane, the main background hides and the split views
            // follow visible. Otherwise the split views hide and the main background follows
            // visible. The drawer shadow is removed while the backgrounds show and restored when
            // they hide, unless the scrim is disabled.
            if(isRightFragmentShowing())
            {
                TabletMainActivity.this.skittlesMainBg.setVisibility(View.GONE);
                setPanesVisible(visible, false);
            } else
            {
                setPanesVisible(false, false);
                if(visible)
                    TabletMainActivity.this.skittlesMainBg.setVisibility(View.VISIBLE);
                else
                    TabletMainActivity.this.skittlesMainBg.setVisibility(View.GONE);
            }
            if(ErrorReporter.isScrimDisabled())
                TabletMainActivity.this.drawerLayout.setScrimColor(0);
            else
                TabletMainActivity.this.drawerLayout.setDrawerShadow(visible ? null : TabletMainActivity.this.resources.getDrawable(R.drawable.tablet_drawer_shadow), Gravity.LEFT);
        }
    }
}
