/*
 * Gives media transcoders one way to run the configured ffmpeg executable with an argument list,
 * and to read the audio and video sections of the bound media settings.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.media;

import com.belvefen.kcloud.file.service.impl.reprocess.CommandExecutor;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractFileTranscode extends CommandExecutor {

    @Autowired
    private MediaTranscodeProperties properties;

    /**
     * Wraps the arguments in a list and goes through the list form, so both forms use the same
     * executable path.
     */
    public void execute(String... args){
        this.execute(Arrays.asList(args));
    }
    public void execute(List<String> args){
        super.execute(properties.getFfmpegPath(), args);
    }
    public MediaTranscodeProperties.VideoTranscodeProperties getVideoProperties(){
        return properties.getVideo();
    }
    public MediaTranscodeProperties.AudioTranscodeProperties getAudioProperties(){
        return properties.getAudio();
    }

}
