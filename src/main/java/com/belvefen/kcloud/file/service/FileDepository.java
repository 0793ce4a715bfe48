/*
 * Contract for a storage back end that writes, reads, deletes and lists named files under a path.
 * Its supports method tells whether the back end handles a given FileInfo, and each call names a
 * file by fileName plus path.
 */
package com.belvefen.kcloud.file.service;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 文件仓库接口
 */
public interface FileDepository {

    boolean supports(FileInfo fileInfo);

    void write(String fileName, String path, InputStream fileStream, boolean override);

    boolean delete(String fileName, String path);

    InputStream read(String fileName, String path) throws FileNotFoundException;

    /**
     * Reads only length bytes from startByte on, for partial downloads.
     */
    InputStream read(String fileName, String path, long startByte, long length) throws FileNotFoundException;

    String[] listFileName(String path);
}
