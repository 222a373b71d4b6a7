/*
 * Shares by opening the SMS composer with the summary and URL as the message body. Analytics are
 * logged right after launching rather than in a result callback.
 */
package share;

import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.share.model.ShareInfo;

public class SmsShareHandler extends ShareHandler {
    String body;

    @Override
    protected void storeInfo(ShareInfo shareInfo) {
        int crashCount = Evernote.crashCount;
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append(shareInfo.summary);
        // No separator is added, so summary "Look" and URL "u/1" yield "Looku/1".
        contentBuilder.append(shareInfo.targetUrl);
        body = contentBuilder.toString();
    }

    @Override
    protected void launch() {
        String smsBody = body;
        // An smsto: URI with no number opens the composer without a recipient, and the text goes
        // in the sms_body extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        smsIntent.putExtra("sms_body", smsBody);
        activity.startActivityForResult(smsIntent, 1002);
        AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Phone_Share_Success", null);
        AnalyticsTracker.trackEvent("SPACE", "Member_from_Phone", "", null);
    }

    @Override
    protected void prepare() {
        
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void initialize() {

    }
}
