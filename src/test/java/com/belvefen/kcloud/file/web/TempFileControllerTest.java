/*
 * Tests the temp file area under /workbench/file/temp. It covers plain and override uploads,
 * listing filtered by prefix and type with paging, file info, streaming and deletion. Chunked
 * uploads run through start, upload and finish phases. Commands such as unzip and encode run
 * either in place or asynchronously behind a session id, and saveToServer moves a temp file into
 * grouped storage with optional processing. Requests whose paths leave the temp root are expected
 * to be refused. Each test works in its own folder, named with a nanoTime suffix, and reads
 * results from the JSON "data" node or from disk under target/test-data.
 */
package com.belvefen.kcloud.file.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.belvefen.kcloud.file.FileServiceTestBase;
import com.belvefen.kcloud.file.service.tempfile.ChunkFileUploadService;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.core.ApplicationPart;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItem;
import org.apache.tomcat.util.http.fileupload.util.FileItemHeadersImpl;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

public class TempFileControllerTest extends FileServiceTestBase {

    /**
     * Base route of the temp file area, and the upload target used by the tests.
     */
    private static final String URL = "/workbench/file/temp";

    /**
     * Used directly to check how chunk sizes are chosen.
     */
    @Autowired
    private ChunkFileUploadService chunkService;

    @Test
    public void uploadListGetStreamAndDelete() throws Exception {
        // The nanoTime suffix gives each run its own folder in the shared temp area.
        String dir = "/list" + System.nanoTime();
        byte[] content = "temp content".getBytes();
        // The first upload carries the servlet container's own part, which writes relative names under its folder.
        DiskFileItem item = new DiskFileItem("file", "text/plain", false, "a.txt", 0, new File("target"));
        // Writes one byte through the item, so the part has content to store.
        item.getOutputStream().write(1);
        FileItemHeadersImpl headers = new FileItemHeadersImpl();
        headers.addHeader("content-disposition", "form-data; name=\"file\"; filename=\"a.txt\"");
        item.setHeaders(headers);
        // The part gets its own container folder under target/test-data.
        ApplicationPart part = new ApplicationPart(item, new File("target/test-data/container"));
        // The answer must parse as JSON. It also stores a.txt in dir, which the next refusal
        // depends on.
        data(post(URL).param("path", dir).contentType(MediaType.MULTIPART_FORM_DATA).with(r -> {
            r.addPart(part);
            return r;
        }));
        // a.txt already exists, so uploading it again without override is refused. With
        // override=true it is replaced.
        refused(fileUpload(URL).file(new MockMultipartFile("file", "a.txt", null, content)).param("path", dir));
        JsonNode info = upload(URL, "a.txt", content, "path", dir, "override", "true");
        // The answer carries the MD5 hex of the stored bytes.
        assertEquals(DigestUtils.md5DigestAsHex(content), info.get("fileMd5Code").asText());
        // b.log gives the type filter a file with another suffix to drop.
        upload(URL, "b.log", content, "path", dir);

        // The type filter txt drops b.log, so exactly one file matches.
        JsonNode page = data(get(URL).param("searchPrefix", dir).param("searchType", "txt"));
        assertEquals(1, page.get("count").asInt());
        assertEquals("a.txt", page.get("resultList").get(0).get("fileName").asText());
        // filePath is relative to the temp root, starting from the test folder.
        JsonNode file = data(get(URL + "/getTempFile").param("filePath", dir + "/b.log"));
        assertEquals(content.length, file.get("size").asInt());
        // The info includes a modification time, which must be positive.
        assertTrue(file.get("lastModifiedTime").asLong() > 0);
        assertArrayEquals(content, mvc.perform(token(get(URL + "/stream").param("filePath", dir + "/a.txt")))
                .andReturn().getResponse().getContentAsByteArray());

        // Several paths are passed as repeated filePaths values.
        data(delete(URL).param("filePaths", dir + "/a.txt", dir + "/b.log"));
        assertEquals(0, data(get(URL).param("searchPrefix", dir)).get("count").asInt());
        // A path that climbs two levels above the test folder leaves the temp root and is refused.
        refused(get(URL + "/getTempFile").param("filePath", dir + "/../../outside.txt"));
    }

    /** Parts arrive out of order and their offsets sort differently as text (0, 10, 5) than as numbers. */
    @Test
    public void chunkedUploadMergesPartsByOffset() throws Exception {
        String dir = "/chunk" + System.nanoTime();
        byte[] content = "0123456789abcdefghij-tail".getBytes();
        // The start phase declares the total size of 25 bytes and answers a session id.
        JsonNode start = data(post(URL + "/chunk/vue").contentType(MediaType.APPLICATION_JSON).content(
                "{\"phase\":\"start\",\"name\":\"c.bin\",\"size\":25,\"mime_type\":\"x/y\",\"path\":\"" + dir + "\"}"));
        // For a 25-byte file the first chunk ends at the default 5 MB, the same size
        // getChunkFileSize returns for small files.
        assertEquals(5 * 1024 * 1024, start.get("end_offset").asLong());
        String session = start.get("session_id").asText();
        // Parts arrive in the order 10, 0, 5. The part at 10 runs to byte 25 (15 bytes) and the
        // others are 5 bytes each, so together they cover 0-25.
        for (int offset : new int[]{10, 0, 5}) {
            byte[] part = Arrays.copyOfRange(content, offset, offset == 10 ? 25 : offset + 5);
            mvc.perform(token(fileUpload(URL + "/chunk/vue").file(new MockMultipartFile("chunk", part))
                    .param("phase", "upload").param("session_id", session)
                    .param("start_offset", "" + offset).param("override", "false")));
        }
        String finish = "{\"phase\":\"finish\",\"session_id\":\"" + session + "\",\"path\":\"" + dir + "\"}";
        // Finish is called twice, and both calls must answer the MD5 of the whole content in
        // offset order.
        for (int i = 0; i < 2; i++) {
            JsonNode merged = data(post(URL + "/chunk/vue").contentType(MediaType.APPLICATION_JSON).content(finish));
            assertEquals(DigestUtils.md5DigestAsHex(content), merged.get("fileMd5Code").asText());
        }
    }

    @Test
    public void commandsUnzipAndEncode() throws Exception {
        String dir = "/cmd" + System.nanoTime();
        // The archive holds the folder entry d/ and the file d/two.txt.
        upload(URL, "arc.zip", zip(), "path", dir);
        upload(URL, "doc.pdf", pdf(3), "path", dir);
        // params names the target folder, relative to the archive's folder, so the file appears at
        // <dir>/into/d/two.txt with its 3 bytes.
        data(get(URL + "/command").param("filePath", dir + "/arc.zip").param("command", "unzip").param("params", "into"));
        assertEquals(3, data(get(URL + "/getTempFile").param("filePath", dir + "/into/d/two.txt")).get("size").asInt());
        // A target that climbs out of the temp root is refused.
        refused(get(URL + "/command").param("filePath", dir + "/arc.zip").param("command", "unzip").param("params", "../../out"));
        // encode on the 3-page pdf answers pages = 3.
        assertEquals(3, data(get(URL + "/command").param("filePath", dir + "/doc.pdf").param("command", "encode"))
                .get("pages").asInt());
        // An unknown command is refused.
        refused(get(URL + "/command").param("filePath", dir + "/doc.pdf").param("command", "zap"));

        // The asynchronous encode must come to the same page count.
        assertEquals(3, commandAsyn(dir + "/doc.pdf", "encode", "pages").get("pages").asInt());
        // a failing command is answered as failed
        assertFalse(commandAsyn(dir + "/doc.pdf", "zap", "status").get("status").asBoolean());
    }

    /** Starts the command with /commandAsyn, then repeats the call until the result holds the key. */
    private JsonNode commandAsyn(String filePath, String command, String key) throws Exception {
        // The command name plus nanoTime gives each call its own session.
        String session = command + System.nanoTime();
        JsonNode result = data(get(URL + "/commandAsyn").param("filePath", filePath)
                .param("command", command).param("sessionID", session));
        // The call is repeated at most 50 times, 100 ms apart, about 5 seconds in all. If the key
        // never appears, the last answer is returned and the caller's assertion fails.
        for (int i = 0; i < 50 && !result.has(key); i++) {
            Thread.sleep(100);
            // Follow-up calls send only the session id to read the progress or result.
            result = data(get(URL + "/commandAsyn").param("sessionID", session));
        }
        return result;
    }

    @Test
    public void saveToServerProcessesAndRemovesTheTempFile() throws Exception {
        String dir = "/save" + System.nanoTime();
        upload(URL, "arc.zip", zip(), "path", dir);
        // The group is the test folder without its leading slash.
        JsonNode saved = data(post(URL + "/saveToServer").param("filePath", dir + "/arc.zip")
                .param("unzip", "true").param("isDeleteOrigin", "true").param("groupID", dir.substring(1)));
        String id = saved.get("fileID").asText();
        // The stored file keeps the zip suffix.
        assertEquals("zip", data(get("/file/" + id)).get("suffix").asText());
        // unzip=true extracts into <id>_dist inside the group folder of storage.
        assertTrue(new File("target/test-data/files" + dir, id + "_dist/d/two.txt").isFile());
        // isDeleteOrigin=true removes the temp file.
        assertFalse(new File("target/test-data/temp" + dir, "arc.zip").exists());
        // without isDeleteOrigin the temp file stays
        upload(URL, "keep.txt", "k".getBytes(), "path", dir);
        // The stored name drops the suffix.
        assertEquals("keep", data(post(URL + "/saveToServer").param("filePath", dir + "/keep.txt")).get("name").asText());
        assertTrue(new File("target/test-data/temp" + dir, "keep.txt").exists());
    }

    @Test
    public void listPagesStayWithinBounds() throws Exception {
        String dir = "/page" + System.nanoTime();
        for (int i = 0; i < 5; i++) {
            // Five one-byte files, named 0.txt to 4.txt.
            upload(URL, i + ".txt", new byte[]{1}, "path", dir);
        }
        MockHttpServletRequestBuilder list = get(URL).param("searchPrefix", dir).param("pageSize", "3");
        // With 5 files and a page size of 3, page 2 holds the remaining 2.
        JsonNode second = data(list.param("currentPage", "2"));
        assertEquals(5, second.get("count").asInt());
        assertEquals(2, second.get("resultList").size());
        // A page number far past the count still answers a result list rather than failing.
        assertEquals(1, data(get(URL).param("searchPrefix", dir).param("pageSize", "3").param("currentPage", "9"))
                .get("resultList").size());
    }

    /** A file needing more than max-chunk-size default chunks gets chunks large enough to stay within it. */
    @Test
    public void chunkSizeKeepsTheChunkCountWithinTheMaximum() {
        long mb = 1024 * 1024;
        // A 1000-byte file gets the default chunk of 5 MB.
        assertEquals(5 * mb, chunkService.getChunkFileSize(1000));
        // At 5 MB per chunk, 1000 MB + 1 byte would need 201 chunks, which is above 100, so the
        // chunk size must grow.
        long size = 1000 * mb + 1;
        long chunk = chunkService.getChunkFileSize(size);
        // A ceiling division counts the chunks needed at the returned size.
        assertTrue((size + chunk - 1) / chunk <= 100);
    }

    /**
     * Returns the "data" node of the JSON answer without checking the status, so callers assert on
     * its content.
     */
    private JsonNode data(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.readTree(mvc.perform(token(request)).andReturn().getResponse().getContentAsString()).get("data");
    }

    /**
     * An exception or a status of at least 400 counts as refused. A failed assertTrue raises an
     * AssertionError, which this catch does not swallow.
     */
    private void refused(MockHttpServletRequestBuilder request) {
        try {
            int status = mvc.perform(token(request)).andReturn().getResponse().getStatus();
            assertTrue("refused", status >= 400);
        } catch (Exception expected) {
        }
    }

    /**
     * The "d/" folder entry comes before d/two.txt, whose content "two" is 3 bytes, the size the
     * unzip tests expect.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("d/"));
            zip.putNextEntry(new ZipEntry("d/two.txt"));
            zip.write("two".getBytes());
        }
        return out.toByteArray();
    }

    /**
     * Builds a pdf with the same layout as FileProcessingTest's generator: catalog, page tree,
     * then blank 100x100 pages, with the objects gathered in an array first.
     */
    private static byte[] pdf(int pages) {
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        String[] objects = new String[2 + pages];
        objects[0] = "<</Type/Catalog/Pages 2 0 R>>";
        objects[1] = "<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>";
        Arrays.fill(objects, 2, objects.length, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 100]>>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The table's entry count adds the free entry 0 to the object count. For example, 3 pages
        // give 5 objects and 6 entries.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The length is taken before the table is appended, so it is the table's offset that
        // startxref must name.
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<</Size ").append(objects.length + 1)
                .append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n").toString().getBytes();
    }
}
