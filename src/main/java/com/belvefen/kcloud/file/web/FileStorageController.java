/*
 * Exposes HTTP endpoints under /file for uploading, replacing, renaming, deleting, looking up and
 * listing stored files, handing each request to the injected FileStorageService. Each upload
 * builds a FileInfo from the multipart part's original name, size and content type. It also wraps
 * the part's stream in an UploadInputStream carrying a MemoryUploadListener keyed by session ID,
 * which /file/percent later looks up. The /image, /doc, /zip and /compatible routes all delegate
 * to saveFile, so their extra query options reach processing only through the request parameters
 * copied into the ReprocessParameter bean, which is cleared after each addFile. Single-file
 * lookups are enriched by the first FileMediaService whose supports check passes.
 */
package com.belvefen.kcloud.file.web;

import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileInfoQuery;
import com.belvefen.kcloud.file.service.FileMediaService;
import com.belvefen.kcloud.file.service.FileStorageService;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameter;
import com.belvefen.kcloud.file.web.listener.AbstractUploadListener;
import com.belvefen.kcloud.file.web.listener.MemoryUploadListener;
import com.belvefen.kcloud.file.web.listener.UploadInputStream;
import com.belvefen.kcloud.file.web.model.FileMediaInfo;
import com.belvefen.kduck.web.json.JsonObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

/**
 * @description: 文件上传控制器
 **/

@RestController
@RequestMapping(value = "/file")
@Api(tags = "文件服务接口")
public class FileStorageController extends FileLoadController{

    @Autowired
    protected FileStorageService storageService;

    /**
     * Optional; when no such bean exists, initReprocessParam does nothing and saveFile skips the
     * clear. The same instance is read and written by every request this controller handles.
     */
    @Autowired(required = false)
    protected ReprocessParameter parameter;
    
    /**
     * Optional; a null list means getFileInfo never enriches a result, and list order decides
     * which service wins when several support a file.
     */
    @Autowired(required = false)
    private List<FileMediaService> fileMediaServiceList;

    /**
     * Behaves exactly like saveFile; the crop options size_width, size_height, offset_x and
     * offset_y are not method parameters and travel only through the request parameter map that
     * initReprocessParam copies.
     */
    @PostMapping(value = "/image")
    @ApiOperation(value = "图片文件保存", notes = "该方法主要用于有图片裁剪需求的图片上传，普通附件上传请使用/file")
    @ApiImplicitParams({
            @ApiImplicitParam(name="size_width",value="裁剪-宽",paramType="query"),
            @ApiImplicitParam(name="size_height",value="裁剪-高",paramType="query"),
            @ApiImplicitParam(name="offset_x",value="裁剪-偏移X坐标",paramType="query"),
            @ApiImplicitParam(name="offset_y",value="裁剪-偏移Y坐标",paramType="query")
    })
    public JsonObject saveImageFile(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode", required = false) String serviceCode,
            @ApiParam("保存路径") @RequestParam(name = "path" ,required = false) String path,
            @ApiParam(value = "文件组ID") @RequestParam(name = "groupID", required = false) String groupID,
            @ApiParam(value = "上传的文件", required = true) @RequestParam("file") MultipartFile file,
            HttpServletRequest request,
            HttpServletResponse response){
        return this.saveFile(serviceCode,path,groupID,file,request,response);
    }

    /**
     * Delegates unchanged to saveFile; toImage reaches processing only through
     * initReprocessParam's copy of the request parameters.
     */
    @PostMapping(value = "/doc")
    @ApiOperation(value = "文档文件保存", notes = "该方法主要用于需要将上传的文档转换成图片，目前仅支持pdf转图片，普通附件上传请使用/file")
    @ApiImplicitParams({
            @ApiImplicitParam(name="toImage",value="是否转换图片true/false，true为转换，false为不转换",paramType="query",required=true,defaultValue = "true")
    })
    public JsonObject saveDocFile(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode", required = false) String serviceCode,
            @ApiParam("保存路径") @RequestParam(name = "path" ,required = false) String path,
            @ApiParam(value = "文件组ID") @RequestParam(name = "groupID", required = false) String groupID,
            @ApiParam(value = "上传的文件", required = true) @RequestParam("file") MultipartFile file,
            HttpServletRequest request,
            HttpServletResponse response){
        return this.saveFile(serviceCode,path,groupID,file,request,response);
    }

    /**
     * Delegates unchanged to saveFile; unzip reaches processing only through initReprocessParam's
     * copy of the request parameters.
     */
    @PostMapping(value = "/zip")
    @ApiOperation(value = "zip文件保存", notes = "该方法主要用于有解压需求的zip文件上传，普通附件上传请使用/file")
    @ApiImplicitParams({
            @ApiImplicitParam(name="unzip",value="是否解压true/false，true为解压，false为不解压",paramType="query",required=true,defaultValue = "true")
    })
    public JsonObject saveZipFile(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode", required = false) String serviceCode,
            @ApiParam("保存路径") @RequestParam(name = "path" ,required = false) String path,
            @ApiParam(value = "文件组ID") @RequestParam(name = "groupID", required = false) String groupID,
            @ApiParam(value = "上传的文件", required = true) @RequestParam("file") MultipartFile file,
            HttpServletRequest request,
            HttpServletResponse response){
        return this.saveFile(serviceCode,path,groupID,file,request,response);
    }

    @PostMapping
    @ApiOperation(value = "文件保存", notes = "可根据配置的权限检查器判断是否允许上传文件；可根据配置的存储仓库，来决定文件保存的位置；可根据配置的再加工处理器可以对源文件进行二次加工，比如文件的转码等。上传路径以“/”为分隔符，例如:/temp/file。可为空，为空则保存在根目录")
    public JsonObject saveFile(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam("保存路径") @RequestParam(name = "path" ,required = false) String path,
            @ApiParam(value = "文件组ID") @RequestParam(name = "groupID", required = false) String groupID,
            @ApiParam(value = "上传的文件", required = true) @RequestParam("file") MultipartFile file,
            HttpServletRequest request,
            HttpServletResponse response){

        FileInfo fileInfo = new FileInfo();
        String fileFullName = file.getOriginalFilename();//客户端文件的原名称
        // Name and suffix split at the last dot, so "report.final.pdf" gives name "report.final"
        // and suffix "pdf", while a name with no dot gets an empty suffix.
        fileInfo.setName(FilenameUtils.getBaseName(fileFullName));
        fileInfo.setSuffix(FilenameUtils.getExtension(fileFullName));
        fileInfo.setSize(file.getSize());
        fileInfo.setType(file.getContentType());
        fileInfo.setGroupID(groupID);
        fileInfo.setPath(path);
        // The part's stream is wrapped with a new listener for this session before storage reads
        // it; IO failures surface here as FileServiceException.
        InputStream inputStream = createUploadInputStream(file,request);

        // Runs before addFile so the options copied from this request are already set when the
        // file is stored.
        initReprocessParam(request);

        try {
            storageService.addFile(serviceCode,fileInfo,inputStream);
        } finally {
            if (parameter != null) {
                parameter.clear();
            }
        }

        // Only user agents containing "MSIE 9" get text/html; all others keep the default content
        // type for the JSON result.
        String userAgent = request.getHeader("user-agent");
        if(userAgent != null && userAgent.contains("MSIE 9")){
            response.setContentType("text/html");
        }
        // The same FileInfo instance passed to addFile is returned, so any fields addFile sets on
        // it appear in the response.
        return new JsonObject(fileInfo);
    }

    /**
     * Same behaviour as saveFile, under a separate route.
     */
    @PostMapping(value = "/compatible")
    @ApiOperation(value = "文件保存", notes = "可根据配置的权限检查器判断是否允许上传文件；可根据配置的存储仓库，来决定文件保存的位置；可根据配置的再加工处理器可以对源文件进行二次加工，比如文件的转码等。上传路径以“/”为分隔符，例如:/temp/file。可为空，为空则保存在根目录")
    public JsonObject saveCompatibleFile(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam("保存路径") @RequestParam(name = "path" ,required = false) String path,
            @ApiParam(value = "文件组ID") @RequestParam(name = "groupID", required = false) String groupID,
            @ApiParam(value = "上传的文件", required = true) @RequestParam("file") MultipartFile file,
            HttpServletRequest request,
            HttpServletResponse response){
        return this.saveFile(serviceCode,path,groupID,file,request,response);
    }

    /**
     * Copies every request parameter name with its first value from getParameter into the shared
     * parameter; further values of a repeated parameter are dropped. The map is not filtered, so
     * serviceCode, path and groupID are copied as well.
     */
    protected void initReprocessParam(HttpServletRequest request) {
        if (parameter == null) {
            return;
        }
        Map<String, String[]> parameterMap = request.getParameterMap();
        Iterator<String> keyIterator = parameterMap.keySet().iterator();
        while (keyIterator.hasNext()){
            String name = keyIterator.next();
            parameter.setParameter(name,request.getParameter(name));
        }
    }


    /**
     * Looks up the listener stored under this session's ID. A session with no listener, including
     * one that getSession has just created, yields -1.
     */
    @GetMapping(value = "/percent")
    @ApiOperation(value = "查看文件上传进度", notes = "返回百分比，如果返回-1说明当前用户未有上传中的文件或上传已完成")
    public JsonObject getFileUploadProgress(HttpServletRequest request){
        HttpSession session = request.getSession();
        AbstractUploadListener current = MemoryUploadListener.current(session.getId());
        if(current != null){
            return new JsonObject(current.getPercent());
        }
        return new JsonObject(-1L);
    }
    
    /**
     * Deletes all given IDs in one service call; Spring binds ids from repeated or comma-separated
     * values.
     */
    @DeleteMapping
    @ApiOperation("根据文件ID删除文件")
    public JsonObject deleteFile(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam(value = "文件ID", required = true) @RequestParam(name = "ids") String[] ids){
        storageService.deleteFiles(serviceCode,ids);
        return JsonObject.SUCCESS;
    }

    @PutMapping(value = "/fileName/{fileID}")
    @ApiOperation("根据文件ID修改文件名")
    public JsonObject updateFileName(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam(value = "文件ID", required = true) @PathVariable(value = "fileID") String fileID,
            @ApiParam(value = "文件名", required = true) @RequestParam("fileName") String fileName){
        storageService.updateFileName(serviceCode,fileID,fileName);
        return JsonObject.SUCCESS;
    }

    /**
     * Replaces the content of an existing file. Unlike saveFile, no group, path or reprocessing
     * parameters are set, and only SUCCESS is returned rather than the FileInfo.
     */
    @PutMapping(value = "/{fileID}")
    @ApiOperation("根据文件ID更新文件内容")
    public JsonObject updateFile(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam(value = "文件ID", required = true) @PathVariable(value = "fileID") String fileID,
            @ApiParam(value = "上传的文件", required = true) @RequestParam(value = "file") MultipartFile file,
            HttpServletRequest request){
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileID(fileID);
        String fileFullName = file.getOriginalFilename();//客户端文件的原名称
        fileInfo.setName(FilenameUtils.getBaseName(fileFullName));
        fileInfo.setSuffix(FilenameUtils.getExtension(fileFullName));
        fileInfo.setSize(file.getSize());
        fileInfo.setType(file.getContentType());
        InputStream inputStream = createUploadInputStream(file,request);
        storageService.updateFileStream(serviceCode,fileInfo,inputStream);
        return JsonObject.SUCCESS;
    }

    @GetMapping(value = "/{fileID}")
    @ApiOperation("根据文件ID查询文件信息")
    public JsonObject getFileInfo(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam(value = "文件ID", required = true) @PathVariable("fileID") String fileID){
        FileInfo fileInfo = storageService.getFile(serviceCode,fileID);
        // When a media service supports the file, its properties are copied into a FileMediaInfo
        // and extended with that service's prefix and file list; otherwise the plain FileInfo is
        // returned.
        FileMediaService mediaService = this.getFileMediaService(fileInfo);
        if(mediaService != null) {
        	FileMediaInfo fileMedia = new FileMediaInfo();
        	BeanUtils.copyProperties(fileInfo, fileMedia);
        	fileMedia.setMediaPrefix(mediaService.mediaPrefix(fileInfo));
        	fileMedia.setFiles(mediaService.files(fileInfo));
        	return new JsonObject(fileMedia);
        }
        else {
        	return new JsonObject(fileInfo);
        }
    }

    @GetMapping(value = "/group/{groupID}")
    @ApiOperation("根据组ID查询文件信息")
    public JsonObject getFileInfoByGroupID(
            @ApiParam("业务标识编码") @RequestParam(name = "serviceCode",required = false) String serviceCode,
            @ApiParam(value = "文件组ID", required = true) @PathVariable("groupID") String groupID){
        List<FileInfo> groupFiles = storageService.getFileByGroupID(serviceCode,groupID);
        return new JsonObject(groupFiles);
    }

    /**
     * Query fields bind straight from request parameters, and the same query object is returned
     * with its result list filled in, so any paging fields come back alongside the results.
     */
    @GetMapping(value = "/list")
    @ApiOperation("分页查询文件")
    @ApiImplicitParams({
            @ApiImplicitParam(name="searchGroupID",value="分组id",paramType="query"),
            @ApiImplicitParam(name="searchServiceCode",value="业务标识编码",paramType="query")
    })
    public JsonObject listFiles(@ApiIgnore FileInfoQuery query){
        List<FileInfo> files = storageService.listFiles(query);
        query.setResultList(files);
        return new JsonObject(query);
    }

    /**
     * The listener's total is the whole request's content length, which includes multipart
     * boundaries and other fields, not only the file size. getContentLength gives -1 when the
     * length is unknown.
     */
    protected AbstractUploadListener createNewListener(HttpServletRequest request){
        HttpSession session = request.getSession();
        return new MemoryUploadListener(session.getId(), request.getContentLength());
    }

    /**
     * The listener is created before the stream is opened, and any IOException from getInputStream
     * becomes a FileServiceException, so callers see one exception type.
     */
    protected UploadInputStream createUploadInputStream(MultipartFile file, HttpServletRequest request) {
        AbstractUploadListener uploadListener = createNewListener(request);
        try{
            UploadInputStream uploadInputStream = new UploadInputStream(file.getInputStream(),file.getSize());
            uploadInputStream.setUploadListener(uploadListener);
            return uploadInputStream;
        }catch (IOException e){
            throw new FileServiceException("获取上传的文件流时发生IO错误",e);
        }
    }
    
	/**
	 * Returns the first service in list order whose supports check accepts the file, or null when
	 * the list is absent or none match.
	 */
	protected FileMediaService getFileMediaService(FileInfo fileInfo) {
		if(fileMediaServiceList == null) {
			return null;
		}
		for(FileMediaService mediaService: fileMediaServiceList) {
			if(mediaService.supports(fileInfo)) {
				return mediaService;
			}
		}
		return null;
	}

}
