/*
 * Drives one skittle tutorial step on the note list. show posts a task on the fragment's UI
 * handler that hides the empty-list view, shows the prompt for the step, turns on the skittle
 * controller's tutorial mode for every step but the text note, and logs the shown event. When the
 * prompt hides, the listener reports the tap to the fragment and then cancels the step, completes
 * it at once or completes it after a delay. complete and cancel both drop the step from the
 * fragment's tutorialSteps.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.help.Tutorial;
import com.evernote.messages.TutorialMessages;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittleType;
import com.obnevio.lightnote.R;

/**
 * Tutorial step that shows the skittle tutorial prompt for its target and
 * cancels or completes the step once the prompt is hidden.
 */
class SkittleTutorialStep extends Tutorial.HelpAction {

    final NoteListFragment fragment;
    /**
     * The step being run; it chooses the prompt in show, and it is the key removed from
     * tutorialSteps.
     */
    final Tutorial.HelpTarget step;

    SkittleTutorialStep(NoteListFragment fragment, Tutorial.HelpTarget skittleTarget, Tutorial.HelpTarget currentStep) {
        super(skittleTarget);
        this.fragment = fragment;
        this.step = currentStep;
    }

    @Override
    public void complete() {
        super.complete();
        // cancel does the same removal, so either ending leaves tutorialSteps without this step.
        this.fragment.tutorialSteps.remove(this.step);
    }

    @Override
    public void cancel() {
        super.cancel();
        this.fragment.tutorialSteps.remove(this.step);
    }

    @Override
    public void show() {
        // A restarted step is posted with no wait; otherwise it waits 200 ms.
        long delay = getState() == State.RESTARTED ? 0 : 200;
        fragment.uiHandler.postDelayed(new Runnable() {

            public void run() {
                // Nothing to show once the fragment has exited
                if (fragment.mbIsExited) {
                    return;
                }

                // With no skittle controller, tutorial mode can't be set, so no prompt is shown at
                // all.
                if (fragment.skittleController == null) {
                    return;
                }
                // The empty-list view is hidden before the step is checked, so even an unknown
                // step hides it.
                if (fragment.emptyListContainer != null) {
                    AnimatorCompat.visibility(fragment.emptyListContainer, View.GONE);
                }
                switch (step) {
                    case SKITTLE_CLICK_TEXT_NOTE:
                        {
                            // The text prompt adds its own delay of 30 ms when restarted or 150 ms
                            // otherwise, so a fresh first step appears about 200 + 150 = 350 ms
                            // after show. This case does not turn on tutorial mode.
                            final long delay = getState() == State.RESTARTED ? 30 : 150;
                            fragment.tutorialPrompt = SkittleTutorialPrompt.showDelayed(fragment.mActivity, SkittleType.TEXT, 1, 3, getState() == State.RESTARTED, R.string.skittle_tutorial_description_text, delay, false);
                            fragment.trackTutorialEvent(TutorialMessages.Event.TUTORIAL_1_SHOWN, false);
                            break;
                        }
                    case SKITTLE_CLICK_CAMERA:
                    {
                        fragment.tutorialPrompt = SkittleTutorialPrompt.show(fragment.mActivity, SkittleType.CAMERA, 2, 3, true, R.string.skittle_tutorial_description_camera);

                        fragment.skittleController.setTutorialMode(true);
                        fragment.trackTutorialEvent(TutorialMessages.Event.TUTORIAL_2_SHOWN, false);
                        break;
                    }
                    case SKITTLE_CLICK_REMINDER:
                    {
                        // While a reminder is being created, the task returns early, so neither a
                        // prompt nor a hide listener is set in this run.
                        if (!fragment.reminderCreationInProgress)
                        {
                            fragment.tutorialPrompt = SkittleTutorialPrompt.show(fragment.mActivity, SkittleType.REMINDER, 3, 3, true, R.string.skittle_tutorial_description_reminder);
                            fragment.skittleController.setTutorialMode(true);
                            fragment.trackTutorialEvent(TutorialMessages.Event.TUTORIAL_3_SHOWN, false);
                            break;
                        }else{
                            return;
                        }
                    }
                    // Handwriting uses step number 3 and the TUTORIAL_3_SHOWN event, the same as
                    // the reminder step.
                    case SKITTLE_CLICK_HANDWRITING:
                    {
                        fragment.tutorialPrompt = SkittleTutorialPrompt.show(fragment.mActivity, SkittleType.HANDWRITING, 3, 3, true, R.string.skittle_tutorial_description_handwriting);
                        fragment.skittleController.setTutorialMode(true);
                        fragment.trackTutorialEvent(TutorialMessages.Event.TUTORIAL_3_SHOWN, false);
                        break;
                    }
                    default:
                        // Any other target is only logged; no prompt or listener is attached.
                        NoteListFragment.LOG.logDebug("Wrong step " + step, null);
                        return;
                }

                fragment.tutorialPrompt.setOnHidePromptListener(new SkittleTutorialPrompt.HidePromptListener() {

                    public void onPromptHidden(boolean outside, boolean fortySeconds) {
                        fragment.tutorialPrompt = null;
                        // Neither flag set: the step is cancelled
                        final boolean dismissed = !outside && !fortySeconds;

                        // The third argument is true only when outside is set and fortySeconds is
                        // not; for example outside=true with fortySeconds=false gives true, while
                        // a dismissal or a timeout gives false.
                        NoteListFragment.handleSkittleTutorialClick(fragment, step, !dismissed && !fortySeconds);

                        if (dismissed) {
                            cancel();
                            // Only the text-note target switches tutorial mode back off on
                            // dismissal; the other targets leave it on.
                            if (fragment.skittleController != null && getTarget() == Tutorial.HelpTarget.SKITTLE_CLICK_TEXT_NOTE){
                                fragment.skittleController.setTutorialMode(false);
                            }
                        } else if (fortySeconds) {
                            // A timeout completes the step at once.
                            complete();
                        } else {
                            // An outside tap posts completion after 1000 ms, or 3000 ms for the
                            // camera step; for example, tapping outside the camera prompt
                            // completes it about 3 s later.
                            long delay = 1000;
                            // The reminder step is not completed from here
                            if (step == Tutorial.HelpTarget.SKITTLE_CLICK_REMINDER ) {
                                return;
                            } else if(step == Tutorial.HelpTarget.SKITTLE_CLICK_CAMERA){
                                delay = 3000;
                            }
                            fragment.uiHandler.postDelayed(new Runnable() {

                                public void run() {
                                    complete();
                                }
                            }, delay);
                        }
                    }
                });
            }
        }, delay);
    }
}
