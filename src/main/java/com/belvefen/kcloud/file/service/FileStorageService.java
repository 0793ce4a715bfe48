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
     * @param serviceCode 业务标识编码
     * @param fileInfo 文件
     * @param fileStream 文件输入流
     * @return 文件ID
     */
    String addFile(String serviceCode, FileInfo fileInfo, InputStream fileStream);

    /**
     * 更新文件流
     * @param serviceCode 业务标识编码
     * @param fileInfo 文件
     * @param fileStream 文件输入流
     */
    void updateFileStream(String serviceCode, FileInfo fileInfo, InputStream fileStream);

    /**
     * 更新文件名称
     * @param serviceCode 业务标识编码
     * @param fileID 文件ID
     * @param newName 新文件名称
     */
    void updateFileName(String serviceCode,String fileID, String newName);

    /**
     * Takes several IDs at once, with serviceCode as the caller's business code.
     */
    void deleteFiles(String serviceCode, String[] ids);

    /**
     * 获取文件基本信息
     * @param serviceCode 业务标识编码
     * @param fileID 文件ID
     * @return FileInfo对象
     */
    FileInfo getFile(String serviceCode,String fileID);

    List<FileInfo> getFileByGroupID(String serviceCode,String groupID);

    /**
     * 获取文件输入流
     * @param serviceCode 业务标识编码
     * @param fileID 文件ID
     * @return 文件流
     */
    InputStream getFileStream(String serviceCode, String fileID);

    /**
     * When origin is false, the stream comes from the reprocessed output, where there is one, not
     * the stored original.
     */
    InputStream getFileStream(String serviceCode,String fileID,boolean origin);

    /**
     * startByte and length give the byte range, as in FileDepository.read.
     */
    InputStream getFileStream(String serviceCode,String fileID,boolean origin,long startByte,long length);

    /**
     * Has no serviceCode parameter, unlike the other lookups: the query's searchServiceCode is checked.
     */
    List<FileInfo> listFiles(FileInfoQuery query);

    /**
     * Writes the zip straight to the response, so the caller must not write to that response.
     */
    void downloadZipFile(HttpServletRequest request, HttpServletResponse response, String groupID, String fileName) throws IOException;
}
