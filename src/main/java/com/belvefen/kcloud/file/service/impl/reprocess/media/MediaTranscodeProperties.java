/*
 * Holds media transcoding settings bound from file.reprocess.media: the ffmpeg executable path
 * plus separate video and audio sections, each a nested bean with its own matching prefix. The
 * transcoders treat a null string or a non-positive int as not set and then leave that option out.
 * The strings are handed to ffmpeg exactly as written.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.media;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "file.reprocess.media")
public class MediaTranscodeProperties {

    private String ffmpegPath;
    /**
     * VideoFileTranscode reads this without a null check, so this section is expected to be
     * configured.
     */
    private VideoTranscodeProperties video;
    /**
     * AudioFileTranscode substitutes an empty section when this is null.
     */
    private AudioTranscodeProperties audio;

    public String getFfmpegPath() {
        return ffmpegPath;
    }

    public void setFfmpegPath(String ffmpegPath) {
        this.ffmpegPath = ffmpegPath;
    }

    public VideoTranscodeProperties getVideo() {
        return video;
    }

    public void setVideo(VideoTranscodeProperties video) {
        this.video = video;
    }

    public AudioTranscodeProperties getAudio() {
        return audio;
    }

    public void setAudio(AudioTranscodeProperties audio) {
        this.audio = audio;
    }
    @ConfigurationProperties(prefix = "file.reprocess.media.video")
    public static class VideoTranscodeProperties{
        private String vcodec;
        /**
         * Passed as the -r value, for example 25 or 30000/1001.
         */
        private String frameRate;
        private String aspectRatio;
        /**
         * Passed as -b:v in bits per second when positive, for example 800000.
         */
        private int vbitrate;
        /**
         * Passed as -s, for example 1280x720.
         */
        private String size;
        /**
         * Passed as -f, and it names the output container because VideoFileTranscode's target name
         * carries no media extension.
         */
        private String format;

        public String getVcodec() {
            return vcodec;
        }

        public void setVcodec(String vcodec) {
            this.vcodec = vcodec;
        }

        public String getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(String frameRate) {
            this.frameRate = frameRate;
        }

        public String getAspectRatio() {
            return aspectRatio;
        }

        public void setAspectRatio(String aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        public int getVbitrate() {
            return vbitrate;
        }

        public void setVbitrate(int vbitrate) {
            this.vbitrate = vbitrate;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }
    }

    @ConfigurationProperties(prefix = "file.reprocess.media.audio")
    public static class AudioTranscodeProperties{
        private String acodec;
        private int channels;
        /**
         * Passed as -vol when positive.
         */
        private int volume;
        private int abitrate;

        public String getAcodec() {
            return acodec;
        }

        public void setAcodec(String acodec) {
            this.acodec = acodec;
        }

        public int getChannels() {
            return channels;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public int getAbitrate() {
            return abitrate;
        }

        public void setAbitrate(int abitrate) {
            this.abitrate = abitrate;
        }
    }
}
