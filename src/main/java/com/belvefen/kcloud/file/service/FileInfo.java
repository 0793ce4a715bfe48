/*
 * Metadata record for one stored file, without its content: ID, name, suffix, size, path, type,
 * group, creation date and creator. It is a mutable bean, and its swagger annotations document
 * each field for the API. Every field except size is a reference and starts null; size is a
 * primitive long and starts at 0.
 */
package com.belvefen.kcloud.file.service;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * 文件信息对象，保存的基本属性，但是不包含文件体
 */
@ApiModel(description = "文件信息对象，保存的基本属性，但是不包含文件体")
public class FileInfo {

    /**
     * Example values only document the API; nothing in this class checks the form of an ID.
     */
    @ApiModelProperty(value = "文件ID", example = "5d2f6f3e-e94e-11e7-943c-00ff8f497tt01")
    private String fileID;

    @ApiModelProperty(value = "文件名称", example = "大兔子")
    private String name;

    /**
     * The example keeps the name 大兔子 without mp4, so the suffix is held apart from name rather
     * than inside it.
     */
    @ApiModelProperty(value = "文件后缀", example = "mp4")
    private String suffix;

    /**
     * As a primitive long an unset size reads as 0, which cannot be told apart from an empty file.
     */
    @ApiModelProperty(value = "文件尺寸", example = "788493")
    private long size;

    @ApiModelProperty(value = "保存路径", example = "/temp")
    private String path;

    @ApiModelProperty(value = "文件类型", example = "video/mp4")
    private String type;

    /**
     * Shared by files that belong together; FileStorageDao.getFilesByGroupID looks files up by
     * this value.
     */
    @ApiModelProperty(value = "组ID", example = "5d77601b-04c8-11e8-a1fe-00ff8f493e46")
    private String groupID;

    @ApiModelProperty(value = "创建日期", example = "1518164647000")
    private Date createDate;

    @ApiModelProperty(value = "创建人ID", example = "d4692b9b-e950-11e7-943c-00ff8f317l82")
    private String createUserID;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreateUserID() {
        return createUserID;
    }

    public void setCreateUserID(String createUserID) {
        this.createUserID = createUserID;
    }

    public String getSuffix() { return suffix; }

    public void setSuffix(String suffix) { this.suffix = suffix; }
}
