/*
 * FileInfo extended with a media prefix and an array of media file names.
 */
package com.belvefen.kcloud.file.web.model;

import com.belvefen.kcloud.file.service.FileInfo;

/**
 * 文件信息及其媒体文件（前缀与文件名）
 */
public class FileMediaInfo extends FileInfo {

    private String mediaPrefix;

    private String[] files;

    public String getMediaPrefix() {
        return mediaPrefix;
    }

    public void setMediaPrefix(String mediaPrefix) {
        this.mediaPrefix = mediaPrefix;
    }

    /**
     * The array is returned as it is held, so changes made by a caller are shared with this
     * object.
     */
    public String[] getFiles() {
        return files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }
}
