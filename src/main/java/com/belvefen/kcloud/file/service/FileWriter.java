/*
 * Writer bound to a FileDepository through with, which returns a FileWriter so calls can chain,
 * then copies a local File into it.
 */
package com.belvefen.kcloud.file.service;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件写入接口
 */
public interface FileWriter {

    FileWriter with(FileDepository depository);

    void write(String fileName, String path, File file, boolean override) throws FileNotFoundException;
}
