/*
 * Adds a resize option with the configured value to the image chain; it reads no request
 * parameters.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.image;

import com.belvefen.kcloud.file.service.FileReprocess;

import java.io.File;
import java.util.List;

/**
 * 压缩图片，按照properties的配置压缩图片
 */
public class ResizeImageReprocess extends AbstractImageReprocess implements FileReprocess {

    @Override
    void doProcess(File sourceFile, List<String> argList) {
        //缩小图片
        argList.add("-resize");
        // Passed through unchanged, so file.reprocess.image.resize is expected to be set.
        argList.add(super.properties.getResize());

        super.doNextImageReprocess(sourceFile,argList);
    }
}
