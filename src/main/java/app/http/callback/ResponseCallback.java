/*
 * Base for HTTP callbacks: onSuccess(Response) reads the whole body as a string on the calling
 * thread, then posts either onSuccess(code, body) or onFailure(code, message) through
 * ErrorLogger.handler. Exceptions thrown inside those posted handlers are caught and logged
 * instead of propagating.
 */
package app.http.callback;

import app.network.timeout.ErrorLogger;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ResponseCallback {

    public abstract void onSuccess(int status, String body);

    public void onSuccess(Response response) {
        final String body;

        try (ResponseBody body2 = response.body()) {
            body = body2.string(); //获取返回的值，注意是字符串
        } catch (IOException e) {
            ErrorLogger.handler.post(new Runnable() {
                public void run() {
                    try {
                        onFailure(response.code(), "b" + "：读取response的body失败");
                    } catch (Exception e1) {
                        ErrorLogger.logger.logError(e1, null);
                    }

                }
            });
            // Stops here, so the success post never runs with an unread body.
            return;
        }

        ErrorLogger.handler.post(new Runnable() {
            public void run() {
                try {
                    onSuccess(response.code(), body);
                } catch (Exception e) {
                    ErrorLogger.logger.logError(e, null);
                }

            }
        });
    }

    public abstract void onFailure(int status, String error);
}
