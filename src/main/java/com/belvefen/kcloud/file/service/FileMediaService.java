/*
 * Media-service contract: supports checks a FileInfo, then mediaPrefix and files describe its
 * media.
 */
package com.belvefen.kcloud.file.service;

public interface FileMediaService {

    boolean supports(FileInfo fileInfo);

    String mediaPrefix(FileInfo fileInfo);

    String[] files(FileInfo fileInfo);

}
