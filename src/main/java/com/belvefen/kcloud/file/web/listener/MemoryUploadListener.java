/*
 * Upload progress listener that registers itself by session ID in a static map when constructed,
 * so other requests can read its progress through current; finish removes it again.
 */
package com.belvefen.kcloud.file.web.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按会话保存在内存中的上传进度，上传完成后移除
 */
public class MemoryUploadListener extends AbstractUploadListener {

    private static final Map<String, MemoryUploadListener> LISTENERS = new ConcurrentHashMap<>();

    private final String sessionId;

    public MemoryUploadListener(String sessionId, long contentLength) {
        super(contentLength);
        this.sessionId = sessionId;
        LISTENERS.put(sessionId, this);
    }

    public static AbstractUploadListener current(String sessionId) {
        // Null when no upload for the session is registered or it has already finished.
        return LISTENERS.get(sessionId);
    }

    @Override
    public void finish() {
        // The two-argument remove drops the entry only while it still maps to this listener, so a
        // newer listener for the same session is kept.
        LISTENERS.remove(sessionId, this);
    }
}
