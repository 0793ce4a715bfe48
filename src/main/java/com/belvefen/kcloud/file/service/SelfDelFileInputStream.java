/*
 * File input stream that deletes the file it read once it is closed, for files meant to be read
 * once.
 */
package com.belvefen.kcloud.file.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 关闭时删除所读文件的输入流
 */
public class SelfDelFileInputStream extends FileInputStream {

    private final File file;

    public SelfDelFileInputStream(File file) throws FileNotFoundException {
        super(file);
        this.file = file;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Runs after the stream is closed, so the file is no longer open; if super.close throws,
        // this line is not reached and the file stays.
        file.delete();
    }
}
