package com.evernote.ui.upsell;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The desktop upsell, for a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class DesktopUpsellJobTest extends SignedInJobTest {
    @Test
    public void theDesktopUpsellMailsTheDownloadLink() throws Exception {
        Intent intent = new Intent(UpsellActivity.ACTION_UPSELL_DESKTOP).setClass(org.robolectric.RuntimeEnvironment.getApplication(), UpsellActivity.class);
        UpsellActivity upsell = Robolectric.buildActivity(UpsellActivity.class, intent).setup().get();
        DesktopUpsellFragment page = (DesktopUpsellFragment) upsell.getMainFragment();

        PaymentJobsTest.waitFor(() -> page.sentEmail);
        assertFalse(upsell.isFinishing());
    }
}
