/*
 * Glide listener for the splash image download. On success it copies the downloaded file to
 * splash_res in the app base directory. It also records, in SplashModel's preferences, when the
 * fetch happened and which image version it was.
 */
package splash;

import app.text.CommonUtils;

import com.bumptech.glide.request.RequestListener;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;

import java.io.File;

import com.bumptech.glide.load.DataSource;

import org.json.JSONObject;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;

class SplashImageRequestListener implements RequestListener {
    final SplashModel owner;
    final JSONObject response;

    SplashImageRequestListener(SplashModel owner, JSONObject response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        File file = (File) resource;
        File out = new File(Global.file().getBaseDir(), "splash_res");
        FileUtils.copyFile(file, out);

        owner.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();

        // The version arrives as an int but is saved as a string, the form requestSplash sends
        // back as imageVersion.
        if (response.has("imageVersion")) {
            int imageVersion = response.optInt("imageVersion");
            owner.prefs.edit().putString("splash_img_version", String.valueOf(imageVersion)).apply();
        }

        SplashModel.LOG.logDebug(CommonUtils.newStringBuilder("splash_save :").append(out.getAbsolutePath()).toString(), null);
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // Nothing is written on failure, so the next throttle check in requestSplash still uses
        // the previous request time.
        return false;
    }
}
