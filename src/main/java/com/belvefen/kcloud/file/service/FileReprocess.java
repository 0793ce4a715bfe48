/*
 * Contract for a secondary processing step that turns a file's stream into a new File, with
 * supports choosing which files it applies to.
 */
package com.belvefen.kcloud.file.service;

import java.io.File;
import java.io.InputStream;

/**
 * @description 文件二次处理接口
 */
public interface FileReprocess {

    boolean supports(FileInfo fileInfo);

    String prefix();

    String suffix();

    File doProcess(InputStream inputStream,FileInfo fileInfo);

}
