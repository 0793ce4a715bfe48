/*
 * Unpacks a zip stream into a target directory, creating folders as needed and refusing any entry
 * whose resolved path would land outside that directory. Checked I/O errors are rethrown
 * unchecked.
 */
package com.belvefen.kcloud.file.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

public class FileUtils {

	/** 缓冲区大小 */
    public static final int BUFFER_SIZE = 1024;

    public static String getBaseTenancyPath(){
        return "";
    }

    /**
     * 解压
     * @param inputStream 需要解压的zip数据流
     * @param targetPath 解压到的路径
     */
    public static void decompress(InputStream inputStream, File targetPath) {
        // Closing the zip stream at the end of the try also closes the buffered wrapper and,
        // through it, the caller's input stream.
        try (ZipArchiveInputStream zais = new ZipArchiveInputStream(new BufferedInputStream(inputStream, BUFFER_SIZE))) {
            if (!targetPath.exists()) targetPath.mkdirs();
            // The canonical form resolves ".." and links, so an entry named "../x" under /data/out
            // becomes /data/x and is rejected below.
            String basePath = targetPath.getCanonicalPath();
            ZipArchiveEntry entry = null;
            while ((entry = zais.getNextZipEntry()) != null) {
                // 拒绝解压到目标目录之外的条目
                String entryPath = new File(targetPath, entry.getName()).getCanonicalPath();
                // The separator suffix stops a sibling such as /data/out2 from passing a plain
                // prefix test against /data/out.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    File dir = new File(targetPath, entry.getName());
                    dir.mkdirs();
                } else {
                    new File(targetPath, entry.getName()).getParentFile().mkdirs();
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(targetPath, entry.getName())), BUFFER_SIZE)) {
                        // The zip stream reports end of data at the end of the current entry, so
                        // this copies just that entry's bytes.
                        IOUtils.copy(zais, os);
                    }
                }
            }
        } catch (IOException e) {
            // Files already written before the failure stay on disk.
            throw new RuntimeException(e);
        }
    }
}
