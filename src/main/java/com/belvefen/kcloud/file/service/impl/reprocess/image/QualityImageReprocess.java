/*
 * Adds a quality option to the image chain, taking the request's quality parameter or else the
 * configured default.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.image;

import com.belvefen.kcloud.file.service.FileReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameterName;

import java.io.File;
import java.util.List;

/**
 * 图片质量处理器
 */
public class QualityImageReprocess extends AbstractImageReprocess implements FileReprocess, ReprocessParameterName {

    public static final String QUALITY = "quality";

    @Override
    public void doProcess(File sourceFile, List<String> argList) {
        int qualityDefault = properties.getQuality();
        // The int default is boxed, so toString works on either source; with quality 85 configured
        // and no parameter, the options are -quality 85.
        Object quality = super.getParameter(QUALITY,qualityDefault);
        argList.add("-quality");
        argList.add(quality.toString());

        super.doNextImageReprocess(sourceFile,argList);
    }

    @Override
    public String[] parameterNames() {
        return new String[]{QUALITY};
    }
}
