/*
 * Drives the permission explanation screen under Robolectric and checks how each button answers
 * the screen's caller. A shared helper builds the screen from the intent its own factory makes and
 * runs it through its setup lifecycle. Each test then clicks one button and reads the started
 * intent, the result code, the result extra and the finishing state through the activity's shadow.
 */
package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.obnevio.lightnote.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionExplanationActivityTest {

    /**
     * The intent comes from createIntent so its extras match what the activity reads; setup() runs
     * create, start and resume so the buttons exist before any click.
     */
    private static PermissionExplanationActivity show(PermissionExplanationActivity.ExplanationType type) {
        Intent intent = PermissionExplanationActivity.createIntent(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(PermissionExplanationActivity.class, intent).setup().get();
    }

    @Test
    public void aPermissionDeniedForGoodLeadsToTheAppSettingsAndAnswersWithItsExplanation() {
        PermissionExplanationActivity activity = show(PermissionExplanationActivity.ExplanationType.CAMERA_DENIED);

        activity.findViewById(R.id.explanation_positive).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so a
        // second call would not see this one.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(PermissionExplanationActivity.ExplanationType.CAMERA_DENIED,
                shadow.getResultIntent().getSerializableExtra(PermissionExplanationActivity.EXTRA_EXPLANATION));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedExplanationAnswersCancelledWithoutAskingAgain() {
        PermissionExplanationActivity activity = show(PermissionExplanationActivity.ExplanationType.MICROPHONE);

        activity.findViewById(R.id.explanation_negative).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // A null here means the negative button started nothing at all, not even the settings
        // screen.
        assertEquals(null, shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
