/*
 * Spring MVC GET handlers that stream stored files to HTTP clients: a whole file by ID, a zip of a
 * file group, and a byte range of a file for resumed or progressive download. FileStorageService
 * supplies the metadata (name, suffix, MIME type, size) and the content streams, and the zip case
 * is handed over to it entirely. The whole-file and range handlers build the download name from
 * name plus suffix, encode it as GB2312 and re-read the bytes as ISO-8859-1 for the
 * Content-Disposition header. They wrap copy failures in FileServiceException.
 */
package com.belvefen.kcloud.file.web;

import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileStorageService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

public class FileLoadController {

    /**
     * Both metadata and content come from this service; the controller keeps no state of its own.
     */
    @Autowired
    private FileStorageService storageService;

    @GetMapping("/stream/{fileID}")
    @ApiOperation(value = "文件内容读取", notes = "文件以下载方式获取。获取可指定是否获取加工文件，如果获取加工文件不存在，则返回原始文件")
    public void loadFile(@RequestParam(name="serviceCode",required = false) String serviceCode,
                         @ApiParam(value = "文件ID",required = false) @PathVariable("fileID") String fileID,
                         @ApiParam("true获取原始文件 false获取加工文件") @RequestParam("origin") Boolean origin,
                         HttpServletResponse response){
        // The metadata supplies the content type and the download name; the origin flag only
        // affects the stream.
        FileInfo fileInfo = storageService.getFile(serviceCode, fileID);

        InputStream fileStream = storageService.getFileStream(serviceCode, fileID, origin);
        // Without a stream the handler returns without writing a body or changing the status.
        if(null==fileStream){
            return;
        }
        //文件名MIME类型
        response.setContentType(fileInfo.getType());
        //设置下载文件名
        String fileFullName = fileInfo.getName() + FilenameUtils.EXTENSION_SEPARATOR_STR + fileInfo.getSuffix();
        String fileName;
        try {
            // Each GB2312 byte becomes one ISO-8859-1 character, so the raw bytes can go into the
            // header unchanged.
            fileName = new String(fileFullName.getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            fileName = fileFullName;
        }
        response.setHeader("Content-Disposition", "attachment; filename=\""+ fileName + "\"");
        try {
            // Spring's FileCopyUtils.copy closes both the file stream and the response output
            // stream when it finishes.
            FileCopyUtils.copy(fileStream, response.getOutputStream());
        } catch (IOException e) {
            throw new FileServiceException("文件读取失败：" + fileID, e);
        }
    }

    @GetMapping("/stream/zip/{groupID}")
    @ApiOperation(value = "文件内容读取", notes = "文件以下载方式获取。获取可指定是否获取加工文件，如果获取加工文件不存在，则返回原始文件")
    public void loadZipFile (HttpServletRequest request,
                        HttpServletResponse response,
                             @ApiParam(value = "文件组ID") @PathVariable("groupID") String groupID,
                             @RequestParam (name = "fileName",required = false) String fileName){
        try {
            // The service writes the whole response, headers and body, from the request, group ID
            // and optional name.
            storageService.downloadZipFile(request,response,groupID,fileName);
        } catch (IOException e) {
            throw new FileServiceException("文件读取失败：" + groupID, e);
        }
    }

    @GetMapping("/stream/range/{fileID}")
    @ApiOperation(value = "文件内容进度读取", notes = "文件以下载方式获取。获取可指定是否获取加工文件，如果获取加工文件不存在，则返回原始文件")
    public void loadFileByRange(@RequestParam(name="serviceCode",required = false) String serviceCode,
                         @ApiParam(value = "文件ID",required = false) @PathVariable("fileID") String fileID,
                         @ApiParam("true获取原始文件 false获取加工文件") @RequestParam( name = "origin",defaultValue = "true") Boolean origin,
                                @ApiParam("范围")@RequestHeader(name = "Range",required = false) String range,
                                HttpServletRequest request,
                                HttpServletResponse response) {
        //reset the response
        response.reset();

        // The range is checked against the size recorded in the metadata, not against the stream's
        // length.
        FileInfo fileInfo = storageService.getFile(serviceCode, fileID);
        // 文件大小
        long fileSize = fileInfo.getSize();
        //起始值
        long startByte = 0;
        //结束值
        long endByte = fileSize - 1;
        // 存在Range请求头时解析范围
        if (range != null && !"".equals(range)) {
            //解析断点值：多个范围时只取第一个
            String [] ranges = range.replaceAll("bytes=", "").split(",")[0].trim().split("-");
            // "bytes=100-" gives ["100"], so the end falls back to fileSize - 1; "bytes=-500"
            // gives an empty first part and asks for the last 500 bytes.
            if (ranges[0].isEmpty()) {
                // For a 1000-byte file, "bytes=-500" gives a start of 500 and an end of 999, and
                // "bytes=-1500" is clamped to a start of 0.
                startByte = Math.max(0, fileSize - Long.parseLong(ranges[1]));
            } else {
                startByte = Long.parseLong(ranges[0]);
                // "bytes=100-199" gives 100 to 199, and "bytes=100-" keeps the end at 999 for a
                // 1000-byte file.
                endByte = Long.parseLong(ranges.length > 1 ? ranges[1] : Long.toString(endByte));
            }
            // An end past the file, such as "0-5000" on 1000 bytes, is cut back to 999.
            if (endByte > fileSize - 1) {
                endByte = fileSize - 1;
            }
        }

        //设置下载文件名
        String fileFullName = fileInfo.getName() + FilenameUtils.EXTENSION_SEPARATOR_STR + fileInfo.getSuffix();
        String fileName;
        try {
            fileName = new String(fileFullName.getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            fileName = fileFullName;
        }

        // A start past the end of the file, a start after the end, or an empty file sends nothing
        // here, so the reset response goes out with no body.
        if(fileSize > startByte && startByte >= 0 && startByte <= endByte){
            long size = endByte-startByte+1;
            // For the range 100-199 this asks the service for 100 bytes starting at offset 100.
            InputStream fileStream = storageService.getFileStream(serviceCode, fileID, origin, startByte, size);
            //响应信息
            response.setHeader("Content-Length",Long.toString(size));
            //视频类型
            response.setContentType("video/mpeg; charset=utf-8");
            response.setHeader("Content-Disposition", "attachment; filename=\""+ fileName + "\"");
            // This header is sent even without a Range header, e.g. "bytes 0-999/1000" with the
            // default status.
            response.setHeader("Content-Range", "bytes " + startByte + "-" + endByte + "/" + fileSize);
            // A Range header is answered as partial content.
            if (range != null && !"".equals(range)) {
                // Status 206 is set only when the client sent a Range header.
                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            }


            try {
                FileCopyUtils.copy(fileStream, response.getOutputStream());
            } catch (IOException e) {
                throw new FileServiceException("文件读取失败：" + fileID, e);
            }
        }
    }
}
