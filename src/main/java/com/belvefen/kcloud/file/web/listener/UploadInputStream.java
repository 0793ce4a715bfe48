/*
 * Input stream that counts the bytes read through it and reports progress to an optional listener
 * after each read and when it is closed.
 */
package com.belvefen.kcloud.file.web.listener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取时向监听器报告已读字节数的输入流
 */
public class UploadInputStream extends FilterInputStream {

    private final long size;

    private long bytesRead;

    private AbstractUploadListener uploadListener;

    public UploadInputStream(InputStream in, long size) {
        super(in);
        this.size = size;
    }

    public void setUploadListener(AbstractUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // A single-byte read counts as 1; end of stream reports -1.
        report(b == -1 ? -1 : 1);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        report(count);
        return count;
    }

    @Override
    public void close() throws IOException {
        super.close();
        report(-1);
    }

    private void report(int count) {
        // Only positive counts are added, so end of stream and close leave the running total
        // unchanged.
        if (count > 0) {
            bytesRead += count;
        }
        if (uploadListener != null) {
            // A negative count reports the full size as read, so the listener sees completion;
            // with size 500 and 300 bytes read, close reports 500 of 500, and
            // AbstractUploadListener then calls finish.
            uploadListener.update(count < 0 ? size : bytesRead, size);
        }
    }
}
