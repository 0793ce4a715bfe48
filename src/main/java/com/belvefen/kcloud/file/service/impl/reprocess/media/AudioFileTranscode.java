/*
 * Transcodes an MP3 upload to a new temporary MP3 file with ffmpeg. The stream is copied to a
 * temporary source file. An argument list is then built from the configured audio settings, adding
 * each option only when it is set, and the target path is appended. The command runs through
 * AbstractFileTranscode, and afterward the source copy is removed whatever the outcome. The target
 * is kept only on success.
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

/**
 * 转化音频文件
 */
public class AudioFileTranscode extends AbstractFileTranscode implements FileReprocess {

    @Override
    public boolean supports(FileInfo fileInfo) {
        String name = fileInfo.getName();
        // The name test is case-sensitive and the suffix test is not: Song.MP3 passes with suffix
        // MP3 but fails with a null suffix.
        if(name.endsWith(".mp3") || "mp3".equalsIgnoreCase(fileInfo.getSuffix())){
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
        return "_taudio";
    }

    @Override
    public File doProcess(InputStream in, FileInfo fileInfo) {
        //将传入的文件流输出到文件中
        File sourceFile = null;
        try {
            sourceFile = File.createTempFile("audio",null);
            FileOutputStream fos = new FileOutputStream(sourceFile);
            FileCopyUtils.copy(in,fos);
        } catch (IOException e) {
            throw new FileServiceException("创建音频文件副本时出现IO错误",e);
        }

        MediaTranscodeProperties.AudioTranscodeProperties audio = super.getAudioProperties();
        // Without an audio section every option is left to ffmpeg's defaults.
        if (audio == null) {
            audio = new MediaTranscodeProperties.AudioTranscodeProperties();
        }

        //开始转化音频
        List<String> argList = new ArrayList<>();
        argList.add("-i");
        argList.add(sourceFile.getPath());
        // createTempFile below already creates the target file, so -y lets ffmpeg overwrite it
        // instead of asking.
        argList.add("-y");
        // Zero, the unbound default, leaves an option out; channels 2 and abitrate 128000 with
        // volume unset add -ac 2 and -b:a 128000 but no -vol.
        int channels = audio.getChannels();
        if(channels > 0){ //节目声道数
            argList.add("-ac");
            argList.add(String.valueOf(channels));
        }
        String acodec = audio.getAcodec();
        if(acodec != null) { //音频编码
            argList.add("-acodec");
            argList.add(acodec);
        }
        int volume = audio.getVolume();
        if(volume > 0) { //音量
            argList.add("-vol");
            argList.add(String.valueOf(volume));
        }
        int abitrate = audio.getAbitrate();
        if(abitrate > 0) { //输出音频的比特率
            argList.add("-b:a");
            argList.add(String.valueOf(abitrate));
        }

        //创建目标音频文件
        File targetFile = null;
        try {
            // The output path must come last, after all options; its extension tells ffmpeg the format.
            targetFile = File.createTempFile("coded",".mp3");
            argList.add(targetFile.getPath());
        } catch (IOException e) {
            sourceFile.delete();
            throw new FileServiceException("创建临时图片文件错误",e);
        }

        //执行转化
        try {
            // On an unchecked failure the target is deleted and the exception rethrown; the
            // finally block removes the source copy either way and ignores a failed delete.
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
