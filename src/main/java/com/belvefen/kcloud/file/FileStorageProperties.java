/*
 * Collects upload and storage settings bound under file.storage: a naming rule, a temporary path,
 * two chunk sizes and a map of file matchers. Every field is a reference type, Integer included,
 * so an unset key leaves null rather than zero.
 */
package com.belvefen.kcloud.file;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 文件存储属性配置
 */
@ConfigurationProperties(prefix = "file.storage")
public class FileStorageProperties {

    /**
     * These are the two values nameRule is meant to take, compared as plain strings; nothing in
     * this class rejects any other value.
     */
    public final static String NAME_RULE_ID = "id";
    public final static String NAME_RULE_ID_WITH_SUFFIX = "id-with-suffix";

    private String nameRule;

    private String tempPath;

    private Integer maxChunkSize;

    private Integer chunkFileSize;

    /**
     * String-to-string map bound from keys under file.storage.file-matchers; it stays null when no
     * such keys exist.
     */
    private Map<String,String> fileMatchers;

    public String getNameRule() {
        return nameRule;
    }

    public void setNameRule(String nameRule) {
        this.nameRule = nameRule;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public Integer getMaxChunkSize() {
        return maxChunkSize;
    }

    public void setMaxChunkSize(Integer maxChunkSize) {
        this.maxChunkSize = maxChunkSize;
    }

    public Integer getChunkFileSize() {
        return chunkFileSize;
    }

    public void setChunkFileSize(Integer chunkFileSize) {
        this.chunkFileSize = chunkFileSize;
    }

    public Map<String, String> getFileMatchers() {
        return fileMatchers;
    }

    public void setFileMatchers(Map<String, String> fileMatchers) {
        this.fileMatchers = fileMatchers;
    }
}
