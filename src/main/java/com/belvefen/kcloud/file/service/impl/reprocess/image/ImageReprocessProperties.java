/*
 * Holds image settings bound from file.reprocess.image: the executable path the image chain runs,
 * the resize value ResizeImageReprocess passes as is, and the default quality
 * QualityImageReprocess uses when the request gives none.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.image;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "file.reprocess.image")
public class ImageReprocessProperties {

    private String magickPath;
    private String resize;
    private int quality;


    public String getMagickPath() {
        return magickPath;
    }

    public void setMagickPath(String magickPath) {
        this.magickPath = magickPath;
    }

    public String getResize() {
        return resize;
    }

    public void setResize(String resize) {
        this.resize = resize;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

}
