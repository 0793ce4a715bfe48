package com.belvefen.kcloud.file.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件存储服务
 */
public interface FileStorageService {

    /**
     * 新增文件对象
     * @param userID 操作用户
     * @param fileInfo 文件
     * @param fileStream 文件输入流
     * @return 文件ID
     */
    String addFile(String userID, FileInfo fileInfo, InputStream fileStream);

    /**
     * 更新文件流
     * @param userID 操作用户
     * @param fileInfo 文件
     * @param fileStream 文件输入流
     */
    void updateFileStream(String userID, FileInfo fileInfo, InputStream fileStream);

    /**
     * 更新文件名称
     * @param userID 操作用户ID
     * @param fileID 文件ID
     * @param newName 新文件名称
     */
    void updateFileName(String userID,String fileID, String newName);

    /**
     * Takes several IDs at once, with userID as the acting user.
     */
    void deleteFiles(String userID, String[] fileID);

    /**
     * 获取文件基本信息
     * @param userID 操作用户
     * @param fileID 文件ID
     * @return FileInfo对象
     */
    FileInfo getFile(String userID,String fileID);

    List<FileInfo> getFileByGroupID(String userID,String groupID);

    /**
     * 获取文件输入流
     * @param userID 操作用户ID
     * @param fileID 文件ID
     * @return 文件流
     */
    InputStream getFileStream(String userID, String fileID);

    /**
     * When reprocess is true, the stream comes from the reprocessed output, not the stored
     * original.
     */
    InputStream getFileStream(String userID,String fileID,boolean reprocess);

    /**
     * Start and end give the byte range, as in FileDepository.read.
     */
    InputStream getFileStream(String userID,String fileID,boolean reprocess,long start,long end);

    /**
     * Has no userID parameter, unlike the other lookups.
     */
    List<FileInfo> listFiles(FileInfoQuery query);

    /**
     * Writes the zip straight to the response, so the caller must not write to that response.
     */
    void downloadZipFile(HttpServletRequest request, HttpServletResponse response, String tableName, String tableKey) throws IOException;
}
