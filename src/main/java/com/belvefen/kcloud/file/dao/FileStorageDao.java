/*
 * MyBatis mapper over stored file records: add and update one, delete one or many, fetch by ID or
 * by group, and a filtered list with its matching count.
 */
package com.belvefen.kcloud.file.dao;

import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileInfoQuery;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @description 文件存储DAO
 */
@Mapper
public interface FileStorageDao {

    void addFile(FileInfo fileInfo);

    /**
     * 删除文件
     */
    int deleteFile(String fileID);

    int deleteFiles(@Param(value = "ids") String[] ids);

    int updateFile(FileInfo fileInfo);

    FileInfo getFile(String fileID);

    List<FileInfo> getFilesByGroupID(@Param(value = "groupID") String groupID);

    List<FileInfo> listFiles(@Param(value="query") FileInfoQuery query);

    /**
     * The number of files that listFiles finds over all pages.
     */
    long countFiles(@Param(value="query") FileInfoQuery query);
}
