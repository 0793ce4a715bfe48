package com.belvefen.kcloud.file.service.tempfile;

import org.springframework.web.multipart.MultipartFile;

/**
 * 分片上传服务
 */
public interface ChunkFileUploadService {

    /**
     * Returns the chunk size in bytes for a file of fileSize bytes.
     */
    long getChunkFileSize(long fileSize);

    String getChunkFileSessionID(String mimeType, String filePath);

    /**
     * startOffset is the chunk's byte position in the whole file and becomes part of the chunk's
     * name.
     */
    void uploadChunkFile(MultipartFile file, String sessionID, long startOffset, boolean override);

    TempFile mergeChunkFile(String sessionID, String path);

    /**
     * Merges like mergeChunkFile, then caches the result as JSON under the session ID.
     */
    TempFile mergeChunkFileThread(String sessionID, String path);
}
