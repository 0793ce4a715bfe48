/*
 * Binds settings under the file.media-service prefix into a getter/setter holder: one service url
 * and a nested reprocess group. Spring Boot fills the fields through the setters, so each setter
 * name has to keep matching its property key.
 */
package com.belvefen.kcloud.file;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "file.media-service")
public class FileMediaServiceProperties {

    private String url;

    /**
     * Has no default instance, so it stays null until binding supplies a reprocess group; readers
     * should check for null before calling its getters.
     */
    private FileMediaServiceReprocessProperties reprocess;

    @ConfigurationProperties(prefix = "file.media-service.reprocess")
    public static class FileMediaServiceReprocessProperties {
        private String dirMappedProperty;

        private String suffix;

        public String getDirMappedProperty() {
            return dirMappedProperty;
        }

        public void setDirMappedProperty(String dirMappedProperty) {
            this.dirMappedProperty = dirMappedProperty;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FileMediaServiceReprocessProperties getReprocess() {
        return reprocess;
    }

    public void setReprocess(FileMediaServiceReprocessProperties reprocess) {
        this.reprocess = reprocess;
    }
}
