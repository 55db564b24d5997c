/*
 * Streams a file as an OkHttp request body and reports cumulative upload progress to a Progressive
 * listener, tagged with the caller's id. The declared length comes from the file size. writeTo
 * copies the file in chunks and reports after each one.
 */
package com.wellara.core.network.http;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    public int id;
    public File file;
    public Progressive listener;
    public MediaType contentType;

    public ProgressRequestBody(int id, MediaType contentType, File file, Progressive listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override public long contentLength() throws SecurityException {
        return file.length();
    }

    @Override public MediaType contentType() {
        return contentType;
    }

    @Override public void writeTo(@NonNull BufferedSink sink) throws IOException {
        long contentLength = contentLength();

        Source source = null;
        try {
            source = Okio.source(file);
            Buffer buf = new Buffer();
            long totalReaded = 0;
            long readed;
            // Reads up to 2048 bytes per pass. For example, a 5000-byte file read in full chunks
            // reports 2048, then 4096, then 5000 with the done flag true. An empty file reports
            // nothing.
            while ((readed = source.read(buf, 2048)) != -1) {
                sink.write(buf, readed);
                sink.flush();
                totalReaded += readed;

                // Copied to a local so the null check and the call use the same reference.
                final Progressive outer = listener;
                if (outer != null) {
                    outer.onProgress(contentLength, totalReaded, contentLength == totalReaded, id);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The caller must learn that the body was cut short.
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }
}
