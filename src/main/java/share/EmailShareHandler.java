/*
 * Shares through an email chooser. storeInfo builds the subject from the title and the body from
 * the summary plus the URL. launch starts an ACTION_SEND chooser for result, and the result
 * callback logs two analytics events.
 */
package share;

import android.content.Intent;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.share.model.ShareInfo;

public class EmailShareHandler extends ShareHandler {
    String title;
    String text;

    @Override
    protected void storeInfo(ShareInfo shareInfo) {
        title = shareInfo.title;
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append(shareInfo.summary);
        contentBuilder.append(" ");
        contentBuilder.append(shareInfo.targetUrl);
        // Summary and URL are joined by one space, so summary "New note" and URL "u/1" give "New
        // note u/1". A null field is appended as the text "null".
        text = contentBuilder.toString();
    }

    @Override
    public void onActivityResult(Intent data) {
        // Both events are logged on any result, whatever data holds.
        AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Email_Share_Success", null);
        AnalyticsTracker.trackEvent("SPACE", "Member_from_email", "", null);
    }

    @Override
    protected void launch() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        String emailBody = text;
        String emailSubject = title;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        activity.startActivityForResult(Intent.createChooser(emailIntent, "请选择邮件发送内容"), 1001);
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
