package com.belvefen.kcloud.file.web.listener;

/**
 * 上传进度监听
 */
public abstract class AbstractUploadListener {

    private volatile long bytesRead;

    private volatile long totalBytes;

    protected AbstractUploadListener(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Called by the upload stream as it reads; total is the size of what is being uploaded.
     */
    public void update(long bytesRead, long totalBytes) {
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
        // Reaching or passing the total calls finish on every such update, so finish can run more
        // than once; a total of zero or less finishes at once.
        if (bytesRead >= totalBytes) {
            finish();
        }
    }

    /**
     * 上传完成
     */
    public abstract void finish();

    /**
     * 已上传的百分比（0-100）
     */
    public long getPercent() {
        // A zero or negative total reads as 0 and the result is capped at 100, e.g. 250 of 1000
        // bytes gives 25.
        return totalBytes <= 0 ? 0 : Math.min(100, bytesRead * 100 / totalBytes);
    }
}
