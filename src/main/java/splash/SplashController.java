/*
 * Drives the splash image. The constructor picks a size mode from the device shape.
 * loadSplashBitmap gets the bitmap from SplashModel on an IO thread, caches it, and hands it to
 * the listener on the main thread. refresh asks the model to fetch a newer image for that mode.
 */
package splash;

import android.graphics.Bitmap;

import app.log.AppLogger;
import app.text.CommonUtils;

import com.evernote.ui.HomeActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.DeviceUtils;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.concurrent.Callable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

public class SplashController {
    protected static final AppLogger LOG = AppLogger.forClass(SplashController.class);

    private Bitmap cachedBitmap;

    private SplashModel model = new SplashModel();

    private SplashListener listener;

    public int mode;

    public static boolean debug = false;

    /**
     * Tablets get mode 2. Phones whose window width over screen height is under 0.51 get 1
     * (1080/2340 is about 0.46), and all others get 0 (1080/1920 is 0.5625). SplashModel maps
     * modes 0, 1 and 2 to the l, xl and xxl image keys.
     */
    public SplashController() {
        if (DeviceUtils.isTablet()) {
            mode = 2;
        } else {
            float radio = (float) NetworkUtils.getWindowWidth() / NetworkUtils.getScreenHeight();
            if (radio < 0.51f) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
    }

    public void setListener(SplashListener listenerParam) {
        listener = listenerParam;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void loadSplashBitmap() {
        RxJavaPlugins
                .onAssembly(new SingleFromCallable<>(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The first loaded bitmap is cached, so later calls on this controller
                        // skip the model and return the same bitmap.
                        if (cachedBitmap == null) {
                            long timeParam = System.currentTimeMillis();
                            int currentMode = mode;
                            cachedBitmap = model.getSplashBitmap();
                            LOG.logInfo(CommonUtils.newStringBuilder("splash_time 加载图片时间 ")
                                    .append(System.currentTimeMillis() - timeParam).toString(), null);
                        }

                        return cachedBitmap;
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Bitmap bitmap = (Bitmap) o;
                        // A cleared listener drops the result. The listener is cast to
                        // HomeActivity, so it must be one.
                        if (bitmap != null && listener != null) {
                            ((HomeActivity) listener).showSplashImage(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the load or the delivery are only logged.
                        LOG.logError(throwable.getMessage(), null);
                    }
                });
    }

    public void refresh() {
        model.requestSplash(mode);
    }

}
