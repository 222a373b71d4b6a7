/*
 * Share handler whose steps are all empty, so its only behavior is its availability: share() ends
 * in the not-installed toast or does nothing.
 */
package share;

import android.content.Intent;

import com.evernote.share.model.ShareInfo;

public class ActiveActivityShareHandler extends ShareHandler {
    @Override
    public boolean isAvailable() {
        // share() sets activity before asking, so this is false only when share() was given a null
        // activity.
        return activity != null;
    }

    @Override
    protected void storeInfo(ShareInfo shareInfo) {

    }

    @Override
    protected void prepare() {

    }

    @Override
    protected void initialize() {

    }

    @Override
    public void onActivityResult(Intent data) {

    }

    @Override
    protected void launch() {

    }
}
