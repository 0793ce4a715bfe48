/*
 * Transcodes MP4 or AVI uploads to a temporary file with ffmpeg using the configured video
 * settings. The stream is copied to a temporary source file. Options are then appended in the
 * order format, codec, frame rate, bitrate, size and aspect ratio, each only when set, followed by
 * the target path. The command runs through AbstractFileTranscode. Afterward the source copy is
 * removed; the target is returned on success and deleted on failure.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.media;

import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileReprocess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.FileCopyUtils;

public class VideoFileTranscode extends AbstractFileTranscode implements FileReprocess {


    @Override
    public boolean supports(FileInfo fileInfo) {
        String name = fileInfo.getName();
        // The name ending is matched case-sensitively and the suffix case-insensitively, so
        // clip.AVI passes only when its suffix is given as avi in any case.
        if(name.endsWith(".mp4") || name.endsWith(".avi") ||
                "mp4".equalsIgnoreCase(fileInfo.getSuffix()) ||
                "avi".equalsIgnoreCase(fileInfo.getSuffix())){
            return true;
        }
        return false;
    }

    @Override
    public String prefix() {
        return null;
    }

    @Override
    public String suffix() {
        return "_tvideo";
    }

    @Override
    public File doProcess(InputStream in, FileInfo fileInfo) {
        //将传入的文件流输出到文件中
        File sourceFile = null;
        try {
            sourceFile = File.createTempFile("video",null);
            FileOutputStream fos = new FileOutputStream(sourceFile);
            FileCopyUtils.copy(in,fos);
        } catch (IOException e) {
            throw new FileServiceException("创建视频文件副本时出现IO错误",e);
        }

        // Used without a null check, so a video section must be configured.
        MediaTranscodeProperties.VideoTranscodeProperties video = super.getVideoProperties();

        //开始转化视频
        List<String> argList = new ArrayList<>();
        argList.add("-i");
        argList.add(sourceFile.getPath());
        // -y lets ffmpeg overwrite the target that createTempFile creates below.
        argList.add("-y");
        //指定格式
        String format = video.getFormat();
        if(format != null) {
            argList.add("-f");
            argList.add(format);
        }
        String vcodec = video.getVcodec();
        if(vcodec != null) {
            argList.add("-vcodec");
            argList.add(vcodec);
        }
        String frameRate = video.getFrameRate();
        if(frameRate != null) {
            argList.add("-r");
            argList.add(frameRate);
        }

        int vbitrate = video.getVbitrate();
        if(vbitrate > 0) {
            argList.add("-b:v");
            argList.add(String.valueOf(vbitrate));
        }

        String size = video.getSize();
        if(size != null) {
            argList.add("-s");
            argList.add(size);
        }

        String aspectRatio = video.getAspectRatio();
        if(aspectRatio != null) {
            argList.add("-aspect");
            argList.add(aspectRatio);
        }

        //创建目标视频文件
        File targetFile = null;
        try {
            // A null suffix gives a name ending in .tmp, so the output format comes from the -f
            // option rather than from the extension.
            targetFile = File.createTempFile("coded",null);
            argList.add(targetFile.getPath());
        } catch (IOException e) {
            sourceFile.delete();
            throw new FileServiceException("创建临时视频文件错误",e);
        }

        //执行转化
        try {
            // The finally block runs after success or a rethrow, and it ignores a failed delete of
            // the source copy.
            super.execute(argList);
        } catch (RuntimeException e) {
            // 转化失败时目标文件无用
            targetFile.delete();
            throw e;
        } finally {
            try {
                Files.delete(Paths.get(sourceFile.getPath()));
            }catch (IOException e){}
        }

        return targetFile;
    }
}
