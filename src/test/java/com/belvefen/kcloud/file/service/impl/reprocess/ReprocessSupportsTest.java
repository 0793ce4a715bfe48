/*
 * Checks whether each reprocessor's supports method accepts a given FileInfo, depending on the
 * parameters set on the shared ReprocessParameter bean, which the reprocessors read.
 */
package com.belvefen.kcloud.file.service.impl.reprocess;

import static org.junit.Assert.*;

import com.belvefen.kcloud.file.FileServiceTestBase;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.impl.reprocess.doc.PdfReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.image.CropImageReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.zip.ZipFileReProcess;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Which reprocessor takes which file, with the request parameters of the thread. */
public class ReprocessSupportsTest extends FileServiceTestBase {

    /**
     * The reprocessors take their conditions from this bean, so each supports call sees whatever
     * has been set on it so far.
     */
    @Autowired
    private ReprocessParameter parameter;
    @Autowired
    private CropImageReprocess crop;
    @Autowired
    private PdfReprocess pdf;
    @Autowired
    private ZipFileReProcess zip;

    @After
    public void clear() {
        // Clearing after each test keeps parameters set here from reaching other tests that share
        // the bean.
        parameter.clear();
    }

    @Test
    public void eachTakesItsOwnFilesWhenAsked() {
        parameter.setParameter("size_width", "1");
        parameter.setParameter("size_height", "1");
        parameter.setParameter("offset_x", "0");
        // Three of the four crop parameters are set, with offset_y still missing, so even a png is
        // refused.
        assertFalse(crop.supports(file("png", "image/png")));
        parameter.setParameter("offset_y", "0");
        // Once all four parameters are present a gif is accepted, while a bmp is still refused, so
        // the file type counts as well as the parameters.
        assertTrue(crop.supports(file("gif", "image/gif")));
        assertFalse(crop.supports(file("bmp", "image/bmp")));

        // Without toImage or unzip, both the pdf and the zip reprocessors refuse their own kind of
        // file.
        assertFalse(pdf.supports(file("pdf", "application/pdf")));
        assertFalse(zip.supports(file("zip", null)));
        // The uppercase "TRUE" counts as set, and the uppercase suffix "PDF" with a null type is
        // still accepted.
        parameter.setParameter("toImage", "TRUE");
        parameter.setParameter("unzip", "true");
        assertTrue(pdf.supports(file("PDF", null)));
        // toImage does not make the pdf reprocessor take a zip suffix.
        assertFalse(pdf.supports(file("zip", null)));
        assertTrue(zip.supports(file("zip", null)));
    }

    /**
     * Only name, suffix and type are set, which is all that these supports checks are given.
     */
    private static FileInfo file(String suffix, String type) {
        FileInfo file = new FileInfo();
        file.setName("f");
        file.setSuffix(suffix);
        file.setType(type);
        return file;
    }
}
