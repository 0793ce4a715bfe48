/*
 * Integration tests on the shared test context that check token checking and delete auditing. A
 * request without a token, or with an unknown one, is refused with 401. A delete through the HTTP
 * endpoint writes one operate-log row holding the request's token, user, URI, method, remote
 * address, time and the deleted rows as JSON. A delete through the service outside a request
 * removes the file row but writes no log row. mvc, token, upload and TOKEN come from
 * FileServiceTestBase.
 */
package cn.com.belmetia.commons.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belvefen.kcloud.file.FileServiceTestBase;
import com.belvefen.kcloud.file.service.FileStorageService;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Outside the start class's package, so it names it (the context stays the shared one).
 */
public class TokenAndDeleteAuditTest extends FileServiceTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private FileStorageService storageService;

    @Test
    public void refusesARequestWithoutAKnownToken() throws Exception {
        // A missing header and an unknown token are both refused; token(...) adds the known token,
        // which is accepted.
        mvc.perform(get("/file/percent")).andExpect(status().isUnauthorized());
        mvc.perform(get("/file/percent").header("token", "nobody-has-it")).andExpect(status().isUnauthorized());
        mvc.perform(token(get("/file/percent"))).andExpect(status().isOk());
    }

    @Test
    public void deleteThroughTheServiceRecordsTheDeletedRows() throws Exception {
        // Uploads through the helper and reads the new file's ID from the JSON response.
        String id = upload("/file", "audited.txt", "audit me".getBytes(), "groupID", "audit-group").get("fileID").asText();

        mvc.perform(token(delete("/file?ids=" + id))).andExpect(status().isOk());

        // The log row is found by the request's query string "ids=" plus the ID.
        Map<String, Object> log = jdbcTemplate.queryForMap(
                "select * from ZCY_OPERATE_LOG where QUERY_STRING = ?", "ids=" + id);
        assertEquals(TOKEN, log.get("TOKEN"));
        assertEquals("u-zhang", log.get("USERID"));
        assertEquals("/file", log.get("REQUEST_URI"));
        assertEquals("DELETE", log.get("METHOD"));
        assertNotNull(log.get("REMOTE_ADDR"));
        assertNotNull(log.get("OPERATE_TIME"));
        String data = jdbcTemplate.queryForObject(
                "select OPERATE_DATA from ZCY_OPERATE_LOG where QUERY_STRING = ?", String.class, "ids=" + id);
        // OPERATE_DATA must be a JSON array of the deleted rows, holding this FILE_ID and the name
        // without its extension.
        assertTrue(data, data.startsWith("[{") && data.contains("\"FILE_ID\":\"" + id + "\"")
                && data.contains("\"NAME\":\"audited\""));
    }

    @Test
    public void deleteOutsideARequestRecordsNothing() throws Exception {
        String id = upload("/file", "unaudited.txt", "quiet".getBytes(), "groupID", "audit-group").get("fileID").asText();

        // Called directly with a null first argument, so no HTTP request is bound to the thread.
        storageService.deleteFiles(null, new String[] {id});

        // No log row mentions the ID, while the second check shows the FILE_INFO row really was
        // deleted.
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from ZCY_OPERATE_LOG where OPERATE_DATA like ?", Integer.class, "%" + id + "%"));
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from FILE_INFO where FILE_ID = ?", Integer.class, id));
    }
}
