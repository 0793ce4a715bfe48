/*
 * Copies a byte range of the source file into a target file, reading in buffered blocks.
 */
package com.belvefen.kcloud.file.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 从源文件中截取一段字节
 */
public class FileSplitter {

    private final String srcFile;

    private final String tempDir;

    private final String fileName;

    public FileSplitter(String srcFile, String tempDir, String fileName) {
        this.srcFile = srcFile;
        this.tempDir = tempDir;
        this.fileName = fileName;
    }

    /**
     * Copies length bytes from start of the source file into dist (fewer at the end of the file).
     */
    public File splitFile(File dist, long start, long length) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(srcFile, "r");
             OutputStream out = new FileOutputStream(dist)) {
            // Seeking past the end is allowed; the first read then returns -1, and dist is created
            // empty.
            in.seek(start);
            byte[] buffer = new byte[FileUtils.BUFFER_SIZE * 8];
            long left = length;
            int len;
            // Each read asks for the smaller of the buffer size and the bytes still wanted, so no
            // more than length bytes are copied, and the loop ends early at end of file; for
            // example, length 100 with only 40 bytes after start copies 40.
            while (left > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, len);
                left -= len;
            }
        } finally {
            // Runs after the copy whether it succeeded or failed; File.delete removes a directory
            // only when it is empty.
            new File(tempDir).delete();
        }
        return dist;
    }
}
