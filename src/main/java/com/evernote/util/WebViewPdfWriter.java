/*
 * Renders a web view's whole content into a PDF, drawing the view once per page shifted up by that
 * page's top, then writes the file and reports onWritten or onFailed.
 */
package com.evernote.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes what a web view shows, top to bottom, into a PDF file: pages as wide as the view, in A4
 * proportion.
 */
public class WebViewPdfWriter {

    /** Told whether the file was written. */
    public interface Callback {
        void onWritten();

        void onFailed();
    }

    public void write(Context context, WebView webView, File file, Callback callback) {
        int width = webView.getWidth();
        // Content height is in CSS pixels, so density scales it; 1000 at density 2.5 gives 2500,
        // and a view taller than that uses its own height.
        int height = Math.max(Math.round(webView.getContentHeight() * context.getResources().getDisplayMetrics().density),
                webView.getHeight());
        if (width <= 0 || height <= 0) {
            callback.onFailed();
            return;
        }
        // A4's 297:210 ratio with integer division: width 1080 gives pages 1527 high, so 2500
        // pixels fill two pages, the second partly blank.
        int pageHeight = width * 297 / 210;
        PdfDocument document = new PdfDocument();
        try (OutputStream out = new FileOutputStream(file)) {
            for (int top = 0, number = 1; top < height; top += pageHeight, number++) {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, pageHeight, number).create());
                Canvas canvas = page.getCanvas();
                canvas.translate(0, -top);
                webView.draw(canvas);
                document.finishPage(page);
            }
            document.writeTo(out);
        } catch (IOException e) {
            callback.onFailed();
            return;
        } finally {
            document.close();
        }
        callback.onWritten();
    }
}
