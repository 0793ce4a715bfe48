/*
 * Adds a crop option built from four request parameters to the image chain, and claims support
 * only when all four are present and the type is PNG, GIF or JPEG.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.image;

import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameterName;

import java.io.File;
import java.util.List;

/**
 * 切割图片
 */
public class CropImageReprocess extends AbstractImageReprocess implements FileReprocess, ReprocessParameterName {
    public static final String SIZE_WIDTH = "size_width";
    public static final String SIZE_HEIGHT = "size_height";
    public static final String OFFSET_X = "offset_x";
    public static final String OFFSET_Y = "offset_y";

    @Override
    public void doProcess(File sourceFile, List<String> argList) {
        Object w = getParameter(SIZE_WIDTH);
        Object h = getParameter(SIZE_HEIGHT);
        Object x = getParameter(OFFSET_X);
        Object y = getParameter(OFFSET_Y);

        argList.add("-crop");
        // Joins the values as width, height, x, y; width 100, height 50, x 10 and y 20 give
        // 100X50+10+20. A missing value would print as null, which supports rules out beforehand.
        argList.add(w+"X"+h+"+"+x+"+"+y);

        super.doNextImageReprocess(sourceFile,argList);
    }

    @Override
    public String[] parameterNames() {
        return new String[]{SIZE_WIDTH,SIZE_HEIGHT,OFFSET_X,OFFSET_Y};
    }

    @Override
    public boolean supports(FileInfo fileInfo) {
        // Any exception during lookup, such as from a null application context, makes the file
        // unsupported instead of propagating.
        try {
            Object w = getParameter(SIZE_WIDTH);
            Object h = getParameter(SIZE_HEIGHT);
            Object x = getParameter(OFFSET_X);
            Object y = getParameter(OFFSET_Y);
            if(w == null || h == null || x == null || y == null){
                return false;
            }
        }catch (Exception e){
            return false;
        }

        if("image/png".equals(fileInfo.getType()) ||
           "image/gif".equals(fileInfo.getType()) ||
                "image/jpeg".equals(fileInfo.getType())){
            return true;
        }
        return false;
    }
}
