/*
 * Base for tests that run the whole file service in one shared Spring Boot context through
 * MockMvc. Subclasses add the known token to requests with token, and store files with upload,
 * which returns the reply's data node for reading ids. DB_CLOSE_DELAY=-1 keeps the in-memory H2
 * database for the life of the JVM instead of dropping it when its last connection closes.
 */
package com.belvefen.kcloud.file;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLConnection;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * The running service (one shared context) with an in-memory database and its folders under
 * target/test-data; every request carries a token the user centre knows.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = FileServiceApplication.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:kcloud-test;DB_CLOSE_DELAY=-1",
        "file.depository.disk.basePath=target/test-data/files",
        "file.storage.temp-path=target/test-data/temp"})
@AutoConfigureMockMvc
public abstract class FileServiceTestBase {

    // The token every request carries; its value is the one the user centre knows.
    public static final String TOKEN = "demo-token";

    // Shared parser for JSON reply bodies.
    protected static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    protected MockMvc mvc;

    // Adds the token header and returns the same builder with its own type, so callers can go on
    // chaining that builder's methods.
    protected static <T extends MockHttpServletRequestBuilder> T token(T request) {
        request.header("token", TOKEN);
        return request;
    }

    /** Stores a file through POST {url}, typed by its name as a browser would, and answers the "data" of the reply. */
    protected JsonNode upload(String url, String fileName, byte[] content, String... params) throws Exception {
        MockMultipartHttpServletRequestBuilder request = fileUpload(url)
                .file(new MockMultipartFile("file", fileName, URLConnection.guessContentTypeFromName(fileName), content));
        // params are name/value pairs; a trailing name without a value is ignored because the loop
        // needs i + 1 inside the array.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // Fails unless the reply status is 200.
        String body = mvc.perform(token(request)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        // Jackson's get answers null when the reply has no data field.
        return JSON.readTree(body).get("data");
    }
}
