/*
 * Answers the "encode" command for a PDF temp file by loading it with ICEpdf and putting its page
 * count under "pages" in the result map. Any other command returns null.
 */
package com.belvefen.kcloud.file.service.tempfile.command;

import com.belvefen.kcloud.file.exception.FileServiceException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.icepdf.core.pobjects.Document;

public class PdfFileCommand extends AbstractTempFileCommand {

    private static final String ENCODE = "encode";

    @Override
    public boolean supports(String extension) {
        return "pdf".equalsIgnoreCase(extension);
    }

    @Override
    public String[] listCommand() {
        return new String[]{ENCODE};
    }

    @Override
    public Map<String, Object> execute(String command) {
        if (ENCODE.equals(command)) {
            return encode();
        }
        return null;
    }

    private Map<String, Object> encode() {
        Map<String, Object> map = new HashMap<>();
        // The document is disposed before try-with-resources closes the stream. Any load failure
        // is wrapped in FileServiceException.
        try (InputStream is = new FileInputStream(file)) {
            Document document = new Document();
            document.setInputStream(is, null);
            int numberOfPages = document.getNumberOfPages();
            map.put("pages", numberOfPages);
            document.dispose();
        } catch (Exception e) {
            throw new FileServiceException(e);
        }
        return map;
    }
}
