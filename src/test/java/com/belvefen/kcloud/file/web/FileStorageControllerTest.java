/*
 * Drives the storage routes through MockMvc and checks both the JSON answers and the files under
 * target/test-data/files. The routes are upload, info, whole and ranged streams, group zip,
 * rename, replace, delete, group lookup and paged list. Several URL prefixes (/portal, /mobile,
 * /workbench/ie, /portal/open) are used interchangeably for the same operations. Each test builds
 * its own random group so folders and listings do not mix. Two tests change shared beans, the name
 * rule and the service's checkPermission field, and put them back in finally blocks so later tests
 * in the same context see the usual behaviour.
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
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belvefen.kcloud.file.FileServiceTestBase;
import com.belvefen.kcloud.file.FileStorageProperties;
import com.belvefen.kcloud.file.service.CheckPermission;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileStorageService;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class FileStorageControllerTest extends FileServiceTestBase {

    /**
     * Storage root that the assertions read stored files from.
     */
    private static final File BASE = new File("target/test-data/files");

    /**
     * nameRuleIdDropsTheSuffix changes the name rule on this bean and restores it afterwards.
     */
    @Autowired
    private FileStorageProperties storageProperties;

    @Autowired
    private Environment environment;

    /**
     * Its target object's checkPermission field is replaced in permissionCheckGuardsDeleteAndZip.
     */
    @Autowired
    private FileStorageService storageService;

    /**
     * A random group per call keeps each test's folder, listing and zip separate.
     */
    private static String group() {
        return "g-" + UUID.randomUUID();
    }

    /**
     * Requires a 200 status and returns the response, so callers can read its body and headers.
     */
    private MockHttpServletResponse fetch(String url) throws Exception {
        return mvc.perform(token(get(url))).andExpect(status().isOk()).andReturn().getResponse();
    }

    /**
     * Sends the given Range header and requires 206 Partial Content.
     */
    private MockHttpServletResponse range(String url, String range) throws Exception {
        return mvc.perform(token(get(url)).header("Range", range)).andExpect(status().isPartialContent()).andReturn().getResponse();
    }

    @Test
    public void storesUnderItsGroupFolderAndAnswersTheNewId() throws Exception {
        String group = group();
        // The group is appended to the given path, so "/docs" becomes "/docs/<group>", and the
        // file lands in docs/<group>/<id>.txt.
        JsonNode saved = upload("/portal/file", "report.txt", "hello".getBytes(), "groupID", group, "path", "/docs");
        String id = saved.get("fileID").asText();
        assertEquals("/docs/" + group, saved.get("path").asText());
        // the default name rule (default.properties) keeps the suffix
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(BASE, "docs/" + group + "/" + id + ".txt").toPath()));
        // The stored name drops the suffix: report.txt becomes "report".
        mvc.perform(token(get("/file/" + id))).andExpect(jsonPath("$.data.name").value("report"))
                .andExpect(jsonPath("$.data.groupID").value(group));

        // Without groupID the server assigns a group, and the path is just "/<newGroup>".
        JsonNode ungrouped = upload("/mobile/file", "plain.txt", "x".getBytes());
        String newGroup = ungrouped.get("groupID").asText();
        assertEquals("/" + newGroup, ungrouped.get("path").asText());
        assertTrue(new File(BASE, newGroup + "/" + ungrouped.get("fileID").asText() + ".txt").exists());
    }

    @Test
    public void downloadsWholeRangedAndAsGroupZip() throws Exception {
        String group = group();
        String id = upload("/file", "data.txt", "0123456789".getBytes(), "groupID", group).get("fileID").asText();
        // A second file with the same name but different content is added so that the group zip
        // has to tell the two apart.
        upload("/file", "data.txt", "abc".getBytes(), "groupID", group);

        assertEquals("0123456789", fetch("/file/stream/" + id + "?origin=true").getContentAsString());
        // The range bytes=2-5 is inclusive, so 4 bytes come back ("2345"), and Content-Range
        // reports the total of 10.
        MockHttpServletResponse range = range("/workbench/ie/file/stream/range/" + id, "bytes=2-5");
        assertEquals("2345", range.getContentAsString());
        assertEquals("bytes 2-5/10", range.getHeader("Content-Range"));
        // an end past the file is clamped to its last byte
        range = range("/file/stream/range/" + id, "bytes=7-99");
        assertEquals("789", range.getContentAsString());
        assertEquals("bytes 7-9/10", range.getHeader("Content-Range"));
        // a start past the end sends nothing
        assertEquals(0, mvc.perform(token(get("/file/stream/range/" + id)).header("Range", "bytes=10-12"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray().length);
        // an unknown id downloads nothing
        assertEquals(0, fetch("/file/stream/" + UUID.randomUUID() + "?origin=true").getContentAsByteArray().length);

        // The fileName parameter names the download, which ends in all.zip.
        MockHttpServletResponse zip = fetch("/portal/open/file/stream/zip/" + group + "?fileName=all");
        assertTrue(zip.getHeader("Content-disposition").endsWith("all.zip"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getContentAsByteArray()))) {
            // Collects every entry name in the archive.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        // same names get a number
        assertEquals(2, names.size());
        // The later file of the same name gets "(1)" before its suffix.
        assertTrue(names.contains("data.txt") && names.contains("data(1).txt"));
    }

    @Test
    public void renamesReplacesAndDeletes() throws Exception {
        String group = group();
        String id = upload("/file", "old.txt", "first".getBytes(), "groupID", group).get("fileID").asText();
        String other = upload("/file", "other.txt", "keep".getBytes(), "groupID", group).get("fileID").asText();

        // The rename goes through a PUT with the new name as a parameter.
        mvc.perform(token(put("/file/fileName/" + id)).param("fileName", "new")).andExpect(status().isOk());
        mvc.perform(token(get("/file/" + id))).andExpect(jsonPath("$.data.name").value("new"));

        // fileUpload builds a POST, and with() switches the method to PUT so the content is
        // replaced under the same id.
        mvc.perform(token(fileUpload("/file/" + id).file(new MockMultipartFile("file", "new.txt", "text/plain", "second!".getBytes()))
                .with(request -> { request.setMethod("PUT"); return request; }))).andExpect(status().isOk());
        assertEquals("second!", fetch("/file/stream/" + id + "?origin=true").getContentAsString());
        // 7 is the length of "second!", and the group stays the one given at upload.
        mvc.perform(token(get("/file/" + id))).andExpect(jsonPath("$.data.size").value(7))
                .andExpect(jsonPath("$.data.groupID").value(group));

        // Several ids are passed as one comma-separated parameter.
        mvc.perform(token(delete("/file")).param("ids", id + "," + other)).andExpect(status().isOk());
        assertFalse(new File(BASE, group + "/" + id + ".txt").exists());
        // the emptied group folder goes too
        assertFalse(new File(BASE, group).exists());
        // After both files are deleted, the group lookup answers an empty array.
        mvc.perform(token(get("/file/group/" + group))).andExpect(jsonPath("$.data.length()").value(0));
    }

    /** A deployment's permission check: one refused file stops the whole delete; a group zip needs read rights. */
    @Test
    public void permissionCheckGuardsDeleteAndZip() throws Exception {
        String group = group();
        String free = upload("/file", "free.txt", "f".getBytes(), "groupID", group).get("fileID").asText();
        String locked = upload("/file", "locked.txt", "l".getBytes(), "groupID", group).get("fileID").asText();
        // The service is a proxy, so the field is set on the object behind it, where the check is
        // read.
        Object service = AopTestUtils.getUltimateTargetObject(storageService);
        // canWrite refuses only the locked file, and canRead refuses everything.
        ReflectionTestUtils.setField(service, "checkPermission", new CheckPermission() {
            public boolean canWrite(String serviceCode, FileInfo fileInfo) {
                return !locked.equals(fileInfo.getFileID());
            }

            public boolean canRead(String serviceCode, FileInfo fileInfo) {
                return false;
            }
        });
        try {
            // One free file and one locked file are deleted together, and the whole request must
            // fail.
            refused(delete("/file").param("ids", free + "," + locked));
            // The group zip needs read rights, which this check never grants.
            refused(get("/file/stream/zip/" + group));
        } finally {
            // Setting the field to null in finally, whatever the outcome, keeps later tests in the
            // same context from meeting this check.
            ReflectionTestUtils.setField(service, "checkPermission", null);
        }
        // The free file is still readable, so the refused delete removed nothing.
        assertEquals("f", fetch("/file/stream/" + free + "?origin=true").getContentAsString());
    }

    /**
     * Any exception out of perform counts as refused. The AssertionError from fail is not an
     * Exception, so it still fails the test.
     */
    private void refused(MockHttpServletRequestBuilder request) {
        try {
            mvc.perform(token(request));
            fail("refused");
        } catch (Exception expected) {
        }
    }

    @Test
    public void findsByGroupAndPagesTheList() throws Exception {
        String group = group();
        // Three files, holding the bytes 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            upload("/file", "f" + i + ".txt", new byte[]{(byte) i}, "groupID", group);
        }
        mvc.perform(token(get("/file/group/" + group))).andExpect(jsonPath("$.data.length()").value(3));
        // With a page size of 2, page 2 holds the one file left out of 3, and count still reports
        // all 3.
        mvc.perform(token(get("/file/list")).param("searchGroupID", group).param("pageSize", "2").param("currentPage", "2"))
                .andExpect(jsonPath("$.data.resultList.length()").value(1))
                .andExpect(jsonPath("$.data.count").value(3))
                .andExpect(jsonPath("$.data.resultList[0].groupID").value(group));
        // Without paging parameters, all three files come back in one page.
        mvc.perform(token(get("/file/list")).param("searchGroupID", group))
                .andExpect(jsonPath("$.data.resultList.length()").value(3));
    }

    @Test
    public void progressIsMinusOneWhenNothingUploads() throws Exception {
        // With no upload running, the progress reads -1.
        mvc.perform(token(get("/file/percent"))).andExpect(jsonPath("$.data").value(-1));
    }

    @Test
    public void nameRuleIdDropsTheSuffix() throws Exception {
        // The current rule is kept so the finally block can put it back.
        String rule = storageProperties.getNameRule();
        storageProperties.setNameRule(FileStorageProperties.NAME_RULE_ID);
        try {
            String group = group();
            String id = upload("/file", "bare.txt", "b".getBytes(), "groupID", group).get("fileID").asText();
            // Under NAME_RULE_ID the file is stored as the bare id, without .txt.
            assertTrue(new File(BASE, group + "/" + id).exists());
            assertEquals("b", fetch("/file/stream/" + id + "?origin=true").getContentAsString());
        } finally {
            storageProperties.setNameRule(rule);
        }
    }

    @Test
    public void defaultsComeFromDefaultProperties() {
        // Both values are read from the Environment, without any test setting them.
        assertEquals("_dist", environment.getProperty("file.media-service.reprocess.suffix"));
        assertEquals("id-with-suffix", environment.getProperty("file.storage.name-rule"));
    }
}
