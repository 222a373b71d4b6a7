/*
 * Handles the collect feature prompt. A touch records whether the user accepted, marks the prompt
 * as shown and, on accept, opens the home drawer and scrolls it once the drawer reports an opened
 * state. Dismissal logs a "fle_popover" analytics event with the action recorded by the last
 * touch. collectAction starts as "dismiss", so a prompt dismissed without any touch is logged as a
 * dismissal. Both callbacks end by calling DrawerAbstractActivity.access$6000 on the owning
 * activity with null.
 */
package com.evernote.ui;

import android.view.MotionEvent;

import analytics.CollectAnalyticsEvent;
import io.reactivex.internal.functions.Functions;
import com.evernote.AppPrefs;
import com.evernote.android.collect.CollectComponent;
import lifecycle.LifecycleUtil;
import prompt.FeaturePrompt;
import reactive.Stream;
import reactivehooks.AssemblyHooks;
import app.text.StringUtil2;
import io.reactivex.internal.operators.observable.ObservableTakeUntilPredicate;

class CollectPromptListener implements FeaturePrompt.PromptListener {
    /**
     * Action label sent with the dismissal event; only "accept" or "dismiss" is ever stored here.
     */
    private String collectAction;

    final DrawerAbstractActivity activity;

    CollectPromptListener(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
        this.collectAction = "dismiss";
    }

    @Override
    public void onDismissed() {
        // Uses the label set by onPromptTouched if that ran first, e.g. an accepting touch
        // followed by dismissal logs ("fle_popover", "accept").
        CollectComponent.from(this.activity).logEvent(new CollectAnalyticsEvent("fle_popover", this.collectAction));
        DrawerAbstractActivity.access$6000(this.activity, null);
    }

    @Override
    public void onPromptTouched(MotionEvent motionEvent, boolean z) {
        StringUtil2.logBoolean("createCollectFeaturePrompt(): ", z, DrawerAbstractActivity.LOGGER, null);
        // On accept the drawer is opened first. Drawer-state events that pass OpenedStatePredicate
        // then go to ScrollToPositionConsumer, and errors go to Functions.ON_ERROR_MISSING.
        if (z) {
            HomeDrawerFragment homeDrawerFragment = this.activity.homeDrawerFragment;
            homeDrawerFragment.drawerLayout.openDrawer(homeDrawerFragment.drawerContainer);
            BetterFragmentActivity hostActivity = homeDrawerFragment.mActivity;
            // The subscription is bound to the host activity's lifecycle through
            // LifecycleUtil.bind.
            Stream drawerEvents = ((DrawerAbstractActivity) hostActivity).drawerStates.observe(LifecycleUtil.bind(hostActivity));
            OpenedStatePredicate predicate = new OpenedStatePredicate(homeDrawerFragment);
            // keeps only the drawer events accepted by the predicate
            AssemblyHooks.assemble(new ObservableTakeUntilPredicate<>(drawerEvents, predicate))
                    .subscribe(new ScrollToPositionConsumer(homeDrawerFragment, 15), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
        // Set for both outcomes, so a declined prompt is also recorded as shown.
        AppPrefs.COLLECT_PROMPT_SHOWN.setValue(Boolean.TRUE);
        this.collectAction = z ? "accept" : "dismiss";
        DrawerAbstractActivity.access$6000(this.activity, null);
    }
}
