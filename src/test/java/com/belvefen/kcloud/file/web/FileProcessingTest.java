/*
 * Uploads files through MockMvc and checks the processing that request parameters select on
 * upload. Four size and offset parameters crop an image into a _compress copy. toImage renders pdf
 * pages into a _dist folder. unzip extracts an archive into its _dist folder. The tests also check
 * the "files" list that file info reports and the JSON-text answers of the old-browser routes.
 * Each test instance uses its own random group, and dir points at that group's folder under
 * target/test-data/files, where the assertions read results from disk.
 */
package com.belvefen.kcloud.file.web;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.belvefen.kcloud.file.FileServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.*;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.util.NestedServletException;

/** Processing on upload chosen by request parameters, the media lists, and the old-browser routes. */
public class FileProcessingTest extends FileServiceTestBase {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh group and its
     * files stay apart from the others.
     */
    private final String group = "proc-" + UUID.randomUUID();
    /**
     * dir mirrors the storage layout that the assertions expect: the storage root, then the group
     * folder.
     */
    private final File dir = new File("target/test-data/files/" + group);

    /**
     * The configured media service URL is needed to build the expected mediaPrefix.
     */
    @Value("${file.media-service.url}")
    private String mediaUrl;

    @Test
    public void cropsWithTheFourParametersOnly() throws Exception {
        // A 200x100 source leaves room for a 50x40 crop at (10,5), since 10+50=60 ≤ 200 and
        // 5+40=45 ≤ 100.
        byte[] png = png(200, 100);
        String id = upload("/file/image", "a.png", png, "groupID", group,
                "size_width", "50", "size_height", "40", "offset_x", "10", "offset_y", "5").get("fileID").asText();
        // origin=false serves the processed copy, whose size must be exactly the requested 50x40.
        BufferedImage cropped = ImageIO.read(new ByteArrayInputStream(stream(id, false)));
        assertEquals(50, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        // The processed copy is stored beside the original as <id>_compress.png.
        assertTrue(new File(dir, id + "_compress.png").exists());

        // Without crop parameters, the non-origin stream gives back the original bytes unchanged.
        String plain = upload("/file/image", "b.png", png, "groupID", group).get("fileID").asText();
        assertArrayEquals(png, stream(plain, false));

        // a name without extension: the processed copy's suffix goes at the end
        String bare = JSON.readTree(mvc.perform(token(fileUpload("/file/image?size_width=5&size_height=5&offset_x=0&offset_y=0")
                .file(new MockMultipartFile("file", "pic", "image/png", png)).param("groupID", group)))
                .andReturn().getResponse().getContentAsString()).get("data").get("fileID").asText();
        // Here the crop parameters travel in the query string rather than as form fields, and the
        // copy existing shows that they were still applied.
        assertTrue(new File(dir, bare + "_compress").exists());

        // Deleting the file must remove its processed copy along with it.
        mvc.perform(token(delete("/file").param("ids", id))).andExpect(status().isOk());
        assertFalse(new File(dir, id + "_compress.png").exists());
    }

    @Test
    public void rendersPdfPagesInPageOrderWhenAsked() throws Exception {
        // Eleven pages make page numbers reach two digits, so the order can be checked by number:
        // a text sort would give 1, 10, 11, 2.
        String id = upload("/file/doc", "d.pdf", pdf(11), "groupID", group, "toImage", "true").get("fileID").asText();
        JsonNode info = info(id);
        // The expected prefix is mediaUrl/<group>/<id>_dist/, where _dist is the default reprocess
        // suffix that FileStorageControllerTest checks.
        assertEquals(mediaUrl + "/" + group + "/" + id + "_dist/", info.get("mediaPrefix").asText());
        assertEquals(11, info.get("files").size());
        for (int i = 0; i < 11; i++) {
            // Position i must hold page i+1, from <id>_1.jpg to <id>_11.jpg.
            assertEquals(id + "_" + (i + 1) + ".jpg", info.get("files").get(i).asText());
        }
        // each page is served from its media link
        String page = id + "_dist/" + id + "_1.jpg";
        // The bytes served under /media/<group>/<id>_dist/<id>_1.jpg must equal the rendered page
        // on disk.
        assertArrayEquals(Files.readAllBytes(new File(dir, page).toPath()),
                mvc.perform(token(get("/media/" + group + "/" + page))).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray());
        // A pdf uploaded without toImage reports an empty files list.
        assertEquals(0, info(upload("/file/doc", "e.pdf", pdf(1), "groupID", group).get("fileID").asText()).get("files").size());
    }

    @Test
    public void unzipsIntoItsFolderAndRefusesEntriesLeavingIt() throws Exception {
        // The archive holds index.html and css/a.css.
        String id = upload("/file/zip", "s.zip", zip("index.html", "css/a.css"), "groupID", group, "unzip", "true")
                .get("fileID").asText();
        // Only index.html is listed, yet css/a.css is still extracted under <id>_dist.
        assertEquals("[\"index.html\"]", info(id).get("files").toString());
        assertTrue(new File(dir, id + "_dist/css/a.css").exists());
        try {
            // The entry "../evil.txt" would resolve outside the _dist folder. The refusal comes
            // out of MockMvc as a NestedServletException.
            upload("/file/zip", "evil.zip", zip("../evil.txt"), "groupID", group, "unzip", "true");
            fail();
        } catch (NestedServletException refused) {
        }
        // the refused upload's parameters do not carry over to the next upload
        String next = upload("/file/zip", "n.zip", zip("index.html"), "groupID", group).get("fileID").asText();
        // An empty list means no unzip happened for this upload.
        assertEquals(0, info(next).get("files").size());
    }

    @Test
    public void listsThePhotoAndTheVideo() throws Exception {
        // A photo is listed by its stored name, <id>.png.
        String png = upload("/file", "p.png", png(4, 4), "groupID", group).get("fileID").asText();
        assertEquals("[\"" + png + ".png\"]", info(png).get("files").toString());
        // A single byte is not a real video, yet it is listed as <id>.mp4, so the listing here
        // follows the suffix.
        String mp4 = upload("/file", "v.mp4", new byte[]{1}, "groupID", group).get("fileID").asText();
        assertEquals("[\"" + mp4 + ".mp4\"]", info(mp4).get("files").toString());
    }

    @Test
    public void oldBrowserRoutesAnswerJsonText() throws Exception {
        // This route answers the file info as plain JSON text, so fileID is read at the top level
        // rather than under "data".
        JsonNode info = JSON.readTree(mvc.perform(token(fileUpload("/workbench/ie/file/saveFileHtml")
                .file(new MockMultipartFile("file", "ie.txt", "text/plain", "hi".getBytes())).param("groupID", group)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
        // origin=true serves the stored bytes.
        assertEquals("hi", new String(stream(info.get("fileID").asText(), true)));
        // the compatible route stores as POST /file does
        String compatible = upload("/file/compatible", "c.txt", "co".getBytes(), "groupID", group).get("fileID").asText();
        assertEquals("co", new String(stream(compatible, true)));

        // Building the name from the random group keeps it unique in the shared temp area.
        String name = group + ".txt";
        // The temp route takes a path parameter and answers the uploaded name as fileName.
        JsonNode temp = JSON.readTree(mvc.perform(token(fileUpload("/workbench/ie/file/temp")
                .file(new MockMultipartFile("file", name, "text/plain", "hi".getBytes())).param("path", "/ie")))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
        assertEquals(name, temp.get("fileName").asText());
    }

    /**
     * Fetches GET /file/<id>, requires a 200 status, and returns the "data" node of the answer.
     */
    private JsonNode info(String id) throws Exception {
        return JSON.readTree(mvc.perform(token(get("/file/" + id))).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString()).get("data");
    }

    /**
     * origin=true asks for the stored original. With false, the processed copy is served when one
     * exists, as the crop test shows, and otherwise the original.
     */
    private byte[] stream(String id, boolean origin) throws Exception {
        return mvc.perform(token(get("/file/stream/" + id).param("origin", "" + origin))).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();
    }

    /**
     * Encodes a black RGB image of the given size as png bytes.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Each entry's content is its own name's bytes. Closing the stream in the try block writes the
     * archive's central directory.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        return out.toByteArray();
    }

    /** Blank pages, with the cross-reference table. */
    private static byte[] pdf(int pages) {
        // The page objects are numbered from 3 to pages+2, after the catalog (1) and the page tree
        // (2).
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The table has pages+3 entries: the free entry 0, the catalog, the page tree and each
        // page. For example, 11 pages give 14.
        StringBuilder xref = new StringBuilder("xref\n0 " + (pages + 3) + "\n0000000000 65535 f \n");
        for (int i = 1; i <= pages + 2; i++) {
            // The offset is taken before the object is appended and written as 10 digits. The
            // first object starts right after the 9-character header, so its entry is 0000000009.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            // Object 1 is the catalog, object 2 the page tree listing kids and the count, and
            // every later object a 100x100 page pointing back to object 2.
            pdf.append(i).append(" 0 obj\n").append(i == 1 ? "<</Type/Catalog/Pages 2 0 R>>"
                    : i == 2 ? "<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>"
                    : "<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 100]>>").append("\nendobj\n");
        }
        // startxref is pdf.length(), the offset where the table begins, because the table is
        // appended right after the objects. With only ASCII text, characters equal bytes.
        return (pdf + xref.toString() + "trailer\n<</Size " + (pages + 3) + "/Root 1 0 R>>\nstartxref\n" + pdf.length()
                + "\n%%EOF\n").getBytes();
    }
}
