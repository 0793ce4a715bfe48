package com.belvefen.kcloud.file.service;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 文件仓库接口
 */
public interface FileDepository {

    /**
     * Chooses which depository handles a given file.
     */
    boolean supports(FileInfo fileInfo);

    void write(String path,String name, InputStream fileStream, boolean overwrite);

    boolean delete(String path, String name);

    InputStream read(String path, String name) throws FileNotFoundException;

    /**
     * Reads only the byte range from start to end, for partial downloads.
     */
    InputStream read(String path,String name,long start,long end) throws FileNotFoundException;

    String[] listFileName(String path);
}
