/*
 * Runnable that streams a processed media item into the write end of a pipe. It casts its provider
 * to ItemFileOpener and its item to MediaProcessorItem. It then gets the processed file for the
 * requested format, builds the final file for the request's target and options, reads it fully
 * into memory and writes the bytes to descriptors[1]. Exceptions are logged, not rethrown. The
 * output stream and then the descriptor are closed whether or not writing succeeded.
 */
package com.evernote.android.collect;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.evernote.android.media.processor.MediaProcessorItem;
import com.evernote.android.multishotcamera.util.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.log.AppLogger;

import app.device.LogcatLogger;

class CollectFileWriter implements Runnable {

    final CollectContentProvider.ItemFileProvider provider;
    /**
     * Pipe descriptor pair; only index 1 is used here, as the end this runnable writes to.
     */
    final ParcelFileDescriptor[] descriptors;
    final Uri uri;
    final Object item;

    CollectFileWriter(CollectContentProvider.ItemFileProvider provider, ParcelFileDescriptor[] descriptors, Uri uri, Object item) {
        this.provider = provider;
        this.descriptors = descriptors;
        this.uri = uri;
        this.item = item;
    }

    @Override
    public void run() {
        CollectContentProvider.ItemFileOpener opener = (CollectContentProvider.ItemFileOpener) provider;
        MediaProcessorItem mediaItem = (MediaProcessorItem) item;
        AppLogger.debug("openPipeHelper call %d uri %s, final id %d ", opener.callId, uri, mediaItem.getId());
        FileOutputStream fout = null;
        try {
            File file = opener.processor.getProcessedFile(mediaItem, opener.request.format.getProcessorItemType());
            File finalFile = opener.outer.createFinalFile(opener.request.target, file, opener.request.options);
            // The whole final file is held in memory before writing, so memory use grows with file
            // size.
            byte[] data = IoUtil.readStream(new FileInputStream(finalFile));
            fout = new FileOutputStream(descriptors[1].getFileDescriptor());
            // A null read writes nothing, and the reader then gets an empty stream once the
            // descriptor closes.
            if (data != null) {
                AppLogger.debug("openPipeHelper call %d got data, length %d", opener.callId, data.length);
                fout.write(data);
            } else {
                AppLogger.debug("openPipeHelper call %d data is null", opener.callId);
            }
            AppLogger.debug("openPipeHelper call %d finished %s", opener.callId, uri);

        } catch (Exception e) {
            LogcatLogger.instance.log(Log.ERROR, null, e, null);
        } finally {
            IoUtil.close(fout);
        }

        // Closing happens in its own try after the main block, so the reading side reaches end of
        // stream even when processing failed.
        try {
            descriptors[1].close();
        } catch (IOException e) {
            LogcatLogger.instance.log(Log.ERROR, null, e, null);
        }
    }
}
