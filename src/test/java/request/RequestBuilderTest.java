/*
 * Sends requests built from ErrorLogger to a local HTTP server that is started before each test
 * and stopped after it. The server echoes the method, URI, content type and body back as its
 * reply. Each request hands its answer to a Result callback, whose await runs Robolectric's main
 * looper until onSuccess or onFailure has set a status. The tests pin down how GET merges query
 * parameters and how POST picks its JSON body. They also check that a 500 reply, or a request that
 * cannot be built, arrives in onFailure.
 */
package request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The REST requests that OCR, summaries, offers and remote config send: what reaches the server,
 * and how its answer comes back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    private HttpServer server;
    private String base;

    /** Echoes "METHOD uri content-type body"; a path under /fail answers 500. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so runs do not clash; base is then built from
        // the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // With no Content-Type header getFirst gives null, which is why the GET expectations
            // contain the word null and end in a space for the empty body.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + contentType + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the encoded reply, so a reply with
            // non-ASCII characters is not cut short.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges, which frees the port before
        // the next test starts a server.
        server.stop(0);
    }

    @Test
    public void getAppendsQueryParametersAfterThoseInTheUrl() throws Exception {
        Result result = new Result();
        ErrorLogger.getInstance().newGetRequest()
                .setUrl(base + "/offer?isItunes=false")
                .addQueryParam("a", "1")
                .addQueryParam("b", "2")
                .enqueue(result);
        result.await();
        assertEquals(200, result.status);
        // Added parameters follow the one already in the URL, joined with &, in the order added:
        // isItunes=false, then a=1, then b=2.
        assertEquals("GET /offer?isItunes=false&a=1&b=2 null ", result.body);
    }

    @Test
    public void getSendsQueryValuesEncoded() throws Exception {
        Result result = new Result();
        ErrorLogger.getInstance().newGetRequest()
                .setUrl(base + "/offer")
                .addQueryParam("promoCode", "Tom & Jerry")
                .enqueue(result);
        result.await();
        // The space becomes %20 rather than + and the & becomes %26, so "Tom & Jerry" stays one
        // value instead of splitting into two parameters.
        assertEquals("GET /offer?promoCode=Tom%20%26%20Jerry null ", result.body);
    }

    @Test
    public void postSendsTheRawBodyAsJsonAndAFailedStatusReachesOnFailure() throws Exception {
        Result ok = new Result();
        ErrorLogger.getInstance().newRequest()
                .setUrl(base + "/third/ocr/v1/ocr")
                .setRawBody(true)
                .setStringBody("{\"image\":\"x\"}")
                .setJsonObject(new JSONObject().put("ignored", true))
                .enqueue(ok);
        ok.await();
        assertEquals(200, ok.status);
        // With the raw body on, the string body goes out as is and the JSON object set afterwards
        // is not sent; the content type is JSON in both requests of this test.
        assertEquals("POST /third/ocr/v1/ocr application/json; charset=utf-8 {\"image\":\"x\"}", ok.body);

        Result failed = new Result();
        ErrorLogger.getInstance().newRequest()
                .setUrl(base + "/fail")
                .addQueryParam("authToken", "t")
                .enqueue(failed);
        failed.await();
        assertEquals(500, failed.status);
        // Without a raw body, the POST puts its query parameters in a JSON body instead of the
        // URL. The 500 reply reaches onFailure with the server's text as the error.
        assertEquals("POST /fail application/json; charset=utf-8 {\"authToken\":\"t\"}", failed.error);
    }

    @Test
    public void aRequestThatCannotBeBuiltReachesOnFailure() throws Exception {
        // An account without a service url makes the url "null/...".
        Result get = new Result();
        ErrorLogger.getInstance().newGetRequest().setUrl("null/third/wallet/balances/v1/deposites").enqueue(get);
        get.await();
        // -1 is what onFailure receives when no HTTP status exists. It differs from Result's
        // starting -2, so await sees an answer.
        assertEquals(-1, get.status);

        Result post = new Result();
        // A header with a null value also fails to build, and that failure still reaches the
        // callback instead of being thrown from enqueue.
        ErrorLogger.getInstance().newRequest().setUrl(base + "/third/ocr/v1/ocr").addHeader("auth", null).enqueue(post);
        post.await();
        assertEquals(-1, post.status);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Collects raw bytes and decodes them only at the end, so a multi-byte UTF-8 character
        // split across two reads is decoded whole.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static class Result extends ResponseCallback {
        /**
         * -2 means no answer yet, and await polls until a callback sets any other value. The
         * callbacks run on the test thread when the looper is idled, so plain fields are enough.
         */
        int status = -2;
        String body;
        String error;

        @Override
        public void onSuccess(int status, String body) {
            this.status = status;
            this.body = body;
        }

        @Override
        public void onFailure(int status, String error) {
            this.status = status;
            this.error = error;
        }

        /** Runs the main looper until the answer has been delivered there, for at most ten seconds. */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (status == -2 && System.currentTimeMillis() < end) {
                // Idling the paused main looper runs the callbacks the network thread has posted
                // to it; the sleep gives that thread time to post them.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Fails with "no answer" when ten seconds pass with no callback. It also fails if a
            // callback delivered a null body or error.
            assertNotNull("no answer", body != null ? body : error);
        }
    }
}
