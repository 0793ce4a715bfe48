/*
 * Description of a temporary file: name, path, size, creation, access and modification times, a
 * prefix and an MD5 code, exposed through getters and setters. The File constructor fills in only
 * the name, from the file, and the given path. Size, times, prefix and MD5 stay 0 or null until a
 * caller sets them.
 */
package com.belvefen.kcloud.file.service.tempfile;

import java.io.File;
import java.util.Date;

/**
 * 临时文件信息
 */
public class TempFile {

    private String fileName;

    private String path;

    private long size;

    private Date createTime;

    private Date lastAccessTime;

    private Date lastModifiedTime;

    private String prefix;

    private String fileMd5Code;

    /**
     * Leaves every field at 0 or null.
     */
    public TempFile() {
    }

    /**
     * The path is stored as given and is not derived from the file, so it can differ from the
     * file's actual location.
     */
    public TempFile(File file, String path) {
        this.fileName = file.getName();
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(Date lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFileMd5Code() {
        return fileMd5Code;
    }

    public void setFileMd5Code(String fileMd5Code) {
        this.fileMd5Code = fileMd5Code;
    }
}
