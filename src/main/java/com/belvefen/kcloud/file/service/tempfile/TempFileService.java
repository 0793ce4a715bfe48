/*
 * Operations on temporary files: list a page, look one up, upload, get it as a File, delete, test
 * existence, and run a named command with parameters that returns a result map.
 */
package com.belvefen.kcloud.file.service.tempfile;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * 临时文件服务，路径均相对于临时文件目录
 */
public interface TempFileService {

    List<TempFile> listTempFile(TempFileQuery tempFileQuery);

    TempFile getTempFile(String filePath);

    String uploadFile(MultipartFile file, String path, boolean override);

    File getFile(String filePath);

    void deleteFile(String filePath);

    boolean isExisted(String filePath);

    Map<String, Object> doCommand(String filePath, String command, String... params);
}
