/*
 * Runs the file service with contents stored in the database instead of on disk, and with image
 * and media reprocessors declared by the test, then checks each through real requests. Files go
 * into a group unique to the test instance, and the FILE_DEPOSITORY row count for that group's
 * path shows where the contents are kept. stream fetches either the original or the processed
 * copy. transcoded makes media with ffmpeg and reads the result with ffprobe, so that test needs
 * both tools in /usr/bin.
 */
package com.belvefen.kcloud.file.service.impl;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belvefen.kcloud.file.FileServiceTestBase;
import com.belvefen.kcloud.file.service.impl.reprocess.image.*;
import com.belvefen.kcloud.file.service.impl.reprocess.media.*;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.util.StreamUtils;

/** A deployment's own setup: contents in the database, and the reprocessors it registers itself. */
@TestPropertySource(properties = {
        "file.depository.disk.basePath=false",
        "file.depository.jdbc.dataSource=default",
        "file.reprocess.image.resize=50%",
        "file.reprocess.image.quality=80",
        "file.reprocess.media.ffmpeg-path=/usr/bin/ffmpeg",
        "file.reprocess.media.video.format=mp4",
        "file.reprocess.media.video.size=32x24",
        "file.reprocess.media.audio.channels=2"})
public class DeploymentSetupTest extends FileServiceTestBase {

    // Beans added to the shared context: a resize step that hands its output to the quality step,
    // and one transcoder each for video and audio, configured by the properties above.
    @TestConfiguration
    static class Deployment {
        @Bean // chained, as a deployment would
        public ResizeImageReprocess resizeImageReprocess(QualityImageReprocess quality) {
            // The cast is needed because setNextImageReprocess answers a wider type than
            // ResizeImageReprocess.
            return (ResizeImageReprocess) new ResizeImageReprocess().setNextImageReprocess(quality);
        }

        @Bean
        public QualityImageReprocess qualityImageReprocess() { return new QualityImageReprocess(); }

        @Bean
        public VideoFileTranscode videoFileTranscode() { return new VideoFileTranscode(); }

        @Bean
        public AudioFileTranscode audioFileTranscode() { return new AudioFileTranscode(); }
    }

    // Random for each test instance, and JUnit creates one instance per test, so row counts never
    // include files from other tests.
    private final String group = "deploy-" + UUID.randomUUID();

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    public void keepsContentsInTheDatabase() throws Exception {
        String id = upload("/file", "h.txt", "hello-database".getBytes(), "groupID", group).get("fileID").asText();
        // One row for the group's path shows the content went into the database.
        assertEquals(1, rows());
        assertEquals("hello-database", new String(stream(id, true)));
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        FilenameFilter copies = (folder, name) -> name.startsWith("dbfile_");
        // Counts temporary files prefixed dbfile_ before the range read, to compare with the count
        // after it.
        int before = tmp.list(copies).length;
        // Bytes 6 to 13 inclusive of "hello-database" are d, a, t, a, b, a, s, e, so the reply is
        // "database".
        assertEquals("database", mvc.perform(token(get("/file/stream/range/" + id).header("Range", "bytes=6-13")))
                .andReturn().getResponse().getContentAsString());
        // the range read leaves no copy of the whole file behind
        assertEquals(before, tmp.list(copies).length);
        mvc.perform(token(delete("/file").param("ids", id))).andExpect(status().isOk());
        // Deleting the file removes its database row.
        assertEquals(0, rows());
    }

    @Test
    public void resizesThroughTheChain() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x20 image; the configured 50% resize should give 20x10 in the processed copy.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        String id = upload("/file", "r.png", png.toByteArray(), "groupID", group).get("fileID").asText();
        // origin false asks for the processed copy rather than the uploaded bytes.
        BufferedImage resized = ImageIO.read(new ByteArrayInputStream(stream(id, false)));
        assertEquals(20, resized.getWidth());
        assertEquals(10, resized.getHeight());
        // the media list finds the image among the group folder's rows
        JsonNode files = JSON.readTree(mvc.perform(token(get("/file/" + id))).andReturn().getResponse().getContentAsString())
                .get("data").get("files");
        assertEquals(1, files.size());
        assertTrue(files.get(0).asText().startsWith(id));
    }

    @Test
    public void transcodesVideoAndAudio() throws Exception {
        // A 64x48 test pattern lasting one second should come out at the configured 32x24, which
        // ffprobe prints as width,height.
        assertEquals("32,24", transcoded("v.mp4", "testsrc=size=64x48:rate=5 -t 1 -pix_fmt yuv420p"));
        // A one-second sine tone should come out with the configured two channels.
        assertEquals("2", transcoded("a.mp3", "sine=duration=1"));
    }

    /** Makes the media with ffmpeg, uploads it, and probes the processed copy: a video's size, audio's channels. */
    private String transcoded(String name, String source) throws Exception {
        // The media name becomes the temp file's suffix, so ffmpeg picks the container from its
        // extension, e.g. .mp4 or .mp3.
        File made = File.createTempFile("made", name);
        // The command is split on spaces, so the temporary path must contain none.
        run(("/usr/bin/ffmpeg -v error -y -f lavfi -i " + source + " " + made).split(" "));
        String id = upload("/file", name, Files.readAllBytes(made.toPath()), "groupID", group).get("fileID").asText();
        File processed = File.createTempFile("processed", name);
        Files.write(processed.toPath(), stream(id, false));
        // csv=p=0 prints only the values, comma-separated, without the section name.
        return run("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=width,height,channels", "-of", "csv=p=0",
                processed.getPath());
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout so one stream holds all output, and it is read to the end
        // before waitFor so a full pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(StreamUtils.copyToByteArray(process.getInputStream()));
        // A non-zero exit code fails the test with the tool's output as the message.
        assertEquals(out, 0, process.waitFor());
        return out.trim();
    }

    private int rows() {
        // Counts rows whose FILE_PATH is "/" followed by this test's group id.
        return jdbc.queryForObject("SELECT COUNT(*) FROM FILE_DEPOSITORY WHERE FILE_PATH = ?", Integer.class, "/" + group);
    }

    // origin true returns the uploaded bytes, false the processed copy.
    private byte[] stream(String id, boolean origin) throws Exception {
        return mvc.perform(token(get("/file/stream/" + id).param("origin", "" + origin)))
                .andReturn().getResponse().getContentAsByteArray();
    }
}
