/*
 * Serves the parent controller's upload flow under /workbench/ie/file with text/html responses
 * carrying JSON strings. It also adds an upload into the TempFileService area. saveFileHtml
 * repeats the parent's saveFile steps but serializes the result itself with a new ObjectMapper.
 * The temp upload validates the joined path, then refuses an existing file unless override is set.
 * After that it stores the part and reads the stored entry back for the response.
 */
package com.belvefen.kcloud.file.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvefen.kcloud.core.utils.PathUtils;
import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.tempfile.TempFile;
import com.belvefen.kcloud.file.service.tempfile.TempFileService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description: ie9 文件上传控制器
 **/

@RestController
@RequestMapping(value = "/workbench/ie/file")
@Api(tags = "ie9文件服务上传接口")
public class FileStorageIeController extends FileStorageController{

    @Autowired
    private TempFileService tempFileService;


    /**
     * Unlike the parent, the content type is set before addFile, and the result is returned as a
     * JSON string rather than a JsonObject. The reprocessing parameters are still cleared in
     * finally, even when addFile throws.
     */
    @RequestMapping(value = "/saveFileHtml",method = RequestMethod.POST,produces = "text/html")
    @ApiOperation(value = "文件保存", notes = "可根据配置的权限检查器判断是否允许上传文件；可根据配置的存储仓库，来决定文件保存的位置；可根据配置的再加工处理器可以对源文件进行二次加工，比如文件的转码等。上传路径以“/”为分隔符，例如:/temp/file。可为空，为空则保存在根目录")
    public String saveFileHtml(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam("保存路径") @RequestParam(name = "path" ,required = false) String path,
            @ApiParam(value = "文件组ID") @RequestParam(name = "groupID", required = false) String groupID,
            @ApiParam(value = "上传的文件", required = true) @RequestParam("file") MultipartFile file,
            HttpServletRequest request,
            HttpServletResponse response)throws Exception{
        FileInfo fileInfo = new FileInfo();
        String fileFullName = file.getOriginalFilename();//客户端文件的原名称
        fileInfo.setName(FilenameUtils.getBaseName(fileFullName));
        fileInfo.setSuffix(FilenameUtils.getExtension(fileFullName));
        fileInfo.setSize(file.getSize());
        fileInfo.setType(file.getContentType());
        fileInfo.setGroupID(groupID);
        fileInfo.setPath(path);
        InputStream inputStream = createUploadInputStream(file,request);

        initReprocessParam(request);

        String userAgent = request.getHeader("user-agent");
        if(userAgent != null && userAgent.contains("MSIE 9")){
            response.setContentType("text/html");
        }
        try {
            storageService.addFile(serviceCode,fileInfo,inputStream);
        } finally {
            if (parameter != null) {
                parameter.clear();
            }
        }

        // A fresh ObjectMapper serializes the FileInfo as it stands after addFile; a serialization
        // failure propagates through the declared Exception.
        return new ObjectMapper().writeValueAsString(fileInfo);
    }



    /**
     * Overloads the inherited saveFile name with a different parameter list, so it does not
     * override the parent's handler. The stored name comes from the part's original file name
     * appended to path.
     */
    @RequestMapping(value = "/temp", method = RequestMethod.POST, produces = "text/html")
    @ApiOperation("文件上传")
    @ApiImplicitParams({
            @ApiImplicitParam(name="override",value="是否覆盖",paramType="query",defaultValue = "false"),
            @ApiImplicitParam(name="path",value="指定路径",paramType="query",defaultValue = "/")
    })
    public String saveFile(
            @RequestParam(required = false,defaultValue = "false") Boolean override,
            @RequestParam(required = false,defaultValue = "/") String path,
            @ApiParam(value = "要上传的文件", required = false) @RequestParam(required = true) MultipartFile file) throws Exception {
        String filePath = PathUtils.appendPath(path, file.getOriginalFilename());
        // FilenameUtils.normalize returns null when a ".." step climbs above the start, as in
        // "/a/../../b". Such a path, or a file name that produces one, is therefore rejected
        // before any storage call.
        if(FilenameUtils.normalize(path, true) == null || FilenameUtils.normalize(filePath, true) == null){
            throw new FileServiceException("文件路径不合法");
        }
        // Without override, an existing file at the joined path is an error; with override the
        // check is skipped and uploadFile receives the flag.
        if(!override && tempFileService.isExisted(filePath)){
            throw new FileServiceException("文件已存在");
        }
        tempFileService.uploadFile(file,path,override);
        // Reads the entry back by the same joined path checked above and returns it as JSON text.
        TempFile tempFile = tempFileService.getTempFile(filePath);
        return new ObjectMapper().writeValueAsString(tempFile);
    }

}
