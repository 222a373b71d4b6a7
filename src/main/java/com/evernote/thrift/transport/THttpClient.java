/*
 * Carries thrift calls over HTTP with OkHttp. Writes only collect bytes in memory. A flush posts
 * them as one request and holds the whole reply body, and later reads come from that body. A
 * caller therefore writes a full request, flushes, then reads; a read before the first flush
 * throws.
 */
package com.evernote.thrift.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Thrift over HTTP: what is written is buffered, flush() posts it to the url and the reply body
 * becomes what is read next.
 */
public class THttpClient extends TTransport {
    private static final MediaType THRIFT = MediaType.parse("application/x-thrift");

    private final String url;
    private final OkHttpClient client;
    private final String userAgent;
    private final ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
    private ByteArrayInputStream responseStream;

    public THttpClient(String url, OkHttpClient client, String userAgent) {
        this.url = url;
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (responseStream == null) {
            throw new TTransportException("Response buffer is empty, no request.");
        }
        return responseStream.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        requestBuffer.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        byte[] data = requestBuffer.toByteArray();
        // The buffer is cleared right after the copy, so the next request starts empty even if
        // this post fails.
        requestBuffer.reset();
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(THRIFT, data))
                .header("Accept", "application/x-thrift");
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        // Try-with-resources closes the response on every path out of the block.
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != 200) {
                // Any status but 200 throws without reading the reply body.
                throw new TTransportException("HTTP Response code: " + response.code());
            }
            // The body is read fully into memory before the response is closed, so reads can go on
            // after the response is closed.
            responseStream = new ByteArrayInputStream(response.body().bytes());
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }
}
