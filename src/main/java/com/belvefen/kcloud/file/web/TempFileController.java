/*
 * Serves a temporary file area over REST: listing, lookup, whole and chunked upload, download
 * streaming, deletion, running commands on files, and copying a file into the permanent storage
 * service. Endpoints delegate to TempFileService, ChunkFileUploadService or FileStorageService.
 * Slow work, such as chunk merging and async commands, runs on one shared cached thread pool and
 * reports back through CacheHelper under a session key. The request that starts the work writes a
 * placeholder, the worker overwrites it with a result, and later requests with the same key poll
 * for it.
 */
package com.belvefen.kcloud.file.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvefen.kcloud.core.utils.PathUtils;
import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileStorageService;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameter;
import com.belvefen.kcloud.file.service.tempfile.ChunkFile;
import com.belvefen.kcloud.file.service.tempfile.ChunkFileUploadService;
import com.belvefen.kcloud.file.service.tempfile.TempFile;
import com.belvefen.kcloud.file.service.tempfile.TempFileQuery;
import com.belvefen.kcloud.file.service.tempfile.TempFileService;
import com.belvefen.kcloud.file.web.listener.AbstractUploadListener;
import com.belvefen.kcloud.file.web.listener.MemoryUploadListener;
import com.belvefen.kcloud.file.web.listener.UploadInputStream;
import com.belvefen.kduck.cache.CacheHelper;
import com.belvefen.kduck.web.json.JsonObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/workbench/file/temp")
@Api(tags = "临时文件接口")
public class TempFileController {

    @Autowired
    private ChunkFileUploadService chunkFileUploadService;

    @Autowired
    private TempFileService tempFileService;

    @Autowired
    private FileStorageService storageService;

    /**
     * Optional bean; when none is configured it stays null, and saveFileToServer then skips
     * copying request parameters into it.
     */
    @Autowired(required = false)
    private ReprocessParameter parameter;

    /**
     * 异步线程池
     */
    private ExecutorService executor = Executors.newCachedThreadPool();


    /**
     * Spring binds the searchType, searchPrefix, pageSize and currentPage query parameters into
     * the query object. The same object is returned with the matching files set as its result
     * list, so the paging fields travel back with the data.
     */
    @GetMapping
    @ApiOperation("查询文件列表")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "searchType", value = "文件类型(后缀)", paramType = "query"),
            @ApiImplicitParam(name = "searchPrefix", value = "文件前缀（文件所在目录）", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "每页数量", paramType = "query"),
            @ApiImplicitParam(name = "currentPage", value = "当前页", paramType = "query")
    })
    public JsonObject listFile(@ApiIgnore TempFileQuery query) {
        List<TempFile> tempFiles = tempFileService.listTempFile(query);
        query.setResultList(tempFiles);
        return new JsonObject(query);
    }

    @GetMapping("/getTempFile")
    @ApiOperation("获取指定文件信息")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "filePath", value = "指定文件路径", paramType = "query")
    })
    public JsonObject getTempFile(String filePath) {
        return new JsonObject(tempFileService.getTempFile(filePath));
    }


    /**
     * The existence check, the upload and the read-back all use the folder joined with the
     * upload's original file name, so they must agree with where uploadFile stores the file.
     */
    @PostMapping
    @ApiOperation(value = "文件上传")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "override", value = "是否覆盖", paramType = "query", defaultValue = "false"),
            @ApiImplicitParam(name = "path", value = "指定路径", paramType = "query", defaultValue = "/")
    })
    public JsonObject saveFile(@RequestParam(required = false, defaultValue = "false") Boolean override, @RequestParam(required = false, defaultValue = "/") String path, @ApiParam(value = "要上传的文件", required = false) @RequestParam(required = true) MultipartFile file) {
        String filePath = PathUtils.appendPath(path,file.getOriginalFilename());
        // With override false, an existing file rejects the upload before anything is written;
        // with override true the check is skipped and the service is asked to replace it.
        if (!override && tempFileService.isExisted(filePath)) {
            throw  new FileServiceException("文件已存在");
        }
        tempFileService.uploadFile(file, path, override);
        // The returned details are read back from storage by the joined path, not taken from the
        // multipart upload.
        return new JsonObject(tempFileService.getTempFile(filePath));
    }

    /**
     * Drives a three-phase chunk upload. The start and finish phases arrive as JSON bodies parsed
     * into ChunkFile, while chunk uploads arrive as multipart requests whose fields come from the
     * request parameters and are handled by the last branch.
     */
    @PostMapping("/chunk/vue")
    @ApiOperation(value = "文件分片上传（VueUploadComponent）", notes = "组件文档参考：https://lian-yue.github.io/vue-upload-component/#/en/documents#getting-started-chunk-upload。" +
            "主要分为三个阶段start阶段，contentType=application/json，参数主要包括：size、mime_type、name、phase；" +
            "upload阶段，contentType=mutipart/form，参数主要包括：phase、session_id、start_offset、chunk；" +
            "finish阶段，contentType=application/json，参数主要包括：phase、session_id")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "chunk", value = "start finish阶段参数集", paramType = "body")
    })
    public Map<String, Object> saveFileForVueUploadComponent(
            @ApiParam(value = "阶段（start upload finish）", required = false) @RequestParam(required = false) String phase,
            @ApiParam(value = "同一文件标识", required = false) @RequestParam(name = "session_id", required = false) String sessionID,
            @ApiParam(value = "同一文件标识", required = false) @RequestParam(name = "session_str", required = false) String sessionStr,
            @ApiParam(value = "起始字节数", required = false) @RequestParam(name = "start_offset", required = false) Integer startOffset,
            @ApiParam(value = "文件路径", required = false) @RequestParam(name = "path", required = false) String path,
            @ApiParam(value = "是否覆盖", required = false) @RequestParam(name = "override", required = false) Boolean override,
            @ApiParam(value = "分片文件文件", required = false) @RequestParam(name = "chunk", required = false) MultipartFile chunk,
            HttpServletRequest request) throws IOException {
        String contentType = request.getHeader("content-type");
        ChunkFile chunkFile = new ChunkFile();
        // Only a content type containing application/json, matched case-insensitively, switches to
        // body parsing. The start and finish branches then read only the parsed object, not the
        // request parameters.
        if (contentType != null && contentType.toLowerCase().indexOf("application/json") != -1) {
            ObjectMapper objectMapper = new ObjectMapper();
            chunkFile = objectMapper.readValue(request.getInputStream(), ChunkFile.class);
        }
        Map<String, Object> result = new HashMap<>();
        //初始化
        if (chunkFile.isStart()) {
            String filePath = PathUtils.appendPath(chunkFile.getPath(),chunkFile.getName());
            if (!chunkFile.getOverride() && tempFileService.isExisted(filePath)) {
                throw new FileServiceException("文件已存在");
            }
            //返回参数
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("session_id", chunkFileUploadService.getChunkFileSessionID(chunkFile.getMime_type(), filePath));
            resultMap.put("end_offset", chunkFileUploadService.getChunkFileSize(chunkFile.getSize()));
            result.put("data", resultMap);
        } else if (chunkFile.isFinish()) {
            // The cache entry for the session id acts as a merge lock. Only the first finish
            // request finds it absent, stores the empty-string placeholder and submits the merge,
            // so a repeated finish while merging does not start a second merge.
            if (CacheHelper.get(chunkFile.getSession_id()) == null) {
                CacheHelper.put(chunkFile.getSession_id(), "");
                // Copied into locals because chunkFile is reassigned above, so it is not
                // effectively final and the anonymous Runnable cannot capture it.
                String chunkFilePathSessionId = chunkFile.getSession_id();
                String chunkFilePath = chunkFile.getPath();
                //合并线程
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        chunkFileUploadService.mergeChunkFileThread(chunkFilePathSessionId, chunkFilePath);
                    }
                });
            }
            try {
                //等待2秒，看合并线程是不是很快结束
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A non-empty value is the TempFile the merge worker stored as JSON, while the empty
            // placeholder means the merge is still running. In that case the response has no data
            // and the client polls with finish again. After a result is read the entry is set to
            // null, so the result is handed out once.
            if (CacheHelper.get(chunkFile.getSession_id()) != null && !CacheHelper.get(chunkFile.getSession_id()).toString().equals("")) {
                //线程执行结束拿值
                String json = CacheHelper.get(chunkFile.getSession_id()).toString();
                TempFile file = new ObjectMapper().readValue(json, TempFile.class);

                result.put("data", file);
                CacheHelper.put(chunkFile.getSession_id(), null);
            }
        } else {
            // In multipart requests, every phase except finish stores one chunk at start_offset
            // under session_id.
            if (!phase.equals("finish")) {
                chunkFileUploadService.uploadChunkFile(chunk, sessionID, startOffset, override);
            } else {
                // A form-style finish names the session by session_str, the Base64 of the UTF-8
                // session key; for example, the key abc arrives as YWJj. This branch only polls
                // for a merged result and never starts a merge.
                String id = new String(Base64.getDecoder().decode(sessionStr), "UTF-8");
                if (CacheHelper.get(id) != null && !CacheHelper.get(id).toString().equals("")) {
                    TempFile file = new ObjectMapper().readValue(CacheHelper.get(id).toString(), TempFile.class);
                    result.put("data", file);
                    CacheHelper.put(id, null);
                }
            }
        }
        // Status is success on every path that returns, including a finish poll with no data yet,
        // so clients must look for data rather than rely on status.
        result.put("status", "success");
        return result;
    }

    /**
     * Streams a temporary file as a download attachment; a path whose file does not exist fails
     * before any header is written.
     */
    @GetMapping("/stream")
    @ApiOperation("文件内容读取")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "filePath", value = "文件路径(含文件名)", paramType = "query")
    })
    public void loadFile(String filePath, HttpServletResponse response) throws IOException {
        File file = tempFileService.getFile(filePath);

        if (!file.exists()) {
            throw new FileServiceException("文件不存在：" + filePath);
        }
        //文件名由GB2312编码转为ISO-8859-1后写入响应头
        String fileName = null;
        try {
            // Reinterpreting the GB2312 bytes one-to-one as ISO-8859-1 characters makes a
            // container that writes headers as ISO-8859-1 emit the original GB2312 bytes, so a
            // client decoding the header as GB2312 sees the Chinese name.
            fileName = new String(file.getName().getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            //编码不支持时使用原文件名
            fileName = file.getName();
        }

        // The type is looked up from the file name's extension in the activation type table;
        // unknown extensions get application/octet-stream.
        response.setContentType(new MimetypesFileTypeMap().getContentType(file));
        response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(fileName).append("\"").toString());

        // try-with-resources closes the file stream. A read or write failure becomes a
        // FileServiceException naming the path, possibly after part of the body has already been
        // sent.
        try (final InputStream is = new FileInputStream(file)) {
            FileCopyUtils.copy(is, response.getOutputStream());
        } catch (IOException e) {
            throw new FileServiceException("文件读取失败：" + filePath, e);
        }
    }

    /**
     * Paths are deleted one by one in array order; an exception from the service stops the loop,
     * leaving later paths undeleted.
     */
    @DeleteMapping
    @ApiOperation("文件删除")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "filePaths", value = "文件路径(含文件名)", paramType = "query", allowMultiple = true)
    })
    public JsonObject deleteFile(String[] filePaths) {
        Arrays.stream(filePaths).forEach(filePath -> {
            tempFileService.deleteFile(filePath);
        });
        return JsonObject.SUCCESS;
    }

    /**
     * Runs synchronously; the command name and params go unchanged to TempFileService, which
     * decides what each command does and what the result map holds.
     */
    @GetMapping("/command")
    @ApiOperation(value = "执行命令", notes = "支持压缩文件(unzip)、视频(encode)、pdf文档(encode)等命令命令;<br>" +
            "encode，mp4视频及pdf文档信息获取;<br>" +
            "unzip，zip文件解压，可以指定解压的路径，设置params[0]即可;<br>" +
            "toFtp，将文件上传到Ftp服务中，ftp参数需要参数指定，参数顺序为：要上传到FTP的目录、host、port、username、password、passiveMode(被动模式，true/false);<br>")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "filePath", value = "文件路径(含文件名)", paramType = "query"),
            @ApiImplicitParam(name = "command", value = "命令", paramType = "query"),
            @ApiImplicitParam(name = "params", value = "参数", paramType = "query", allowMultiple = true)
    })
    public JsonObject doCommand(String filePath, String command, @RequestParam(required = false) String[] params) {
        Map<String, Object> result = tempFileService.doCommand(filePath, command, params);
        return new JsonObject(result);
    }

    /**
     * Asynchronous version of doCommand, polled by sessionID. The first call stores the Integer 1
     * as a running marker and submits the command. Later calls return an empty result while the
     * marker is still there, then the worker's result map once it has been written.
     */
    @GetMapping("/commandAsyn")
    @ApiOperation(value = "执行命令", notes = "支持压缩文件(unzip)、视频(encode)、pdf文档(encode)等命令命令;<br>" +
            "encode，mp4视频及pdf文档信息获取;<br>" +
            "unzip，zip文件解压，可以指定解压的路径，设置params[0]即可;<br>" +
            "toFtp，将文件上传到Ftp服务中，ftp参数需要参数指定，参数顺序为：要上传到FTP的目录、host、port、username、password、passiveMode(被动模式，true/false);<br>")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "filePath", value = "文件路径(含文件名)", paramType = "query"),
            @ApiImplicitParam(name = "command", value = "命令", paramType = "query"),
            @ApiImplicitParam(name = "sessionID", value = "sessionID", paramType = "query"),
            @ApiImplicitParam(name = "params", value = "参数", paramType = "query", allowMultiple = true)
    })
    public JsonObject commandAsyn(String filePath, String command, String sessionID, @RequestParam(required = false) String[] params) {
        Map<String, Object> result = new HashMap<>();
        if (CacheHelper.get(sessionID) == null) {
            CacheHelper.put(sessionID, 1);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> result;
                    try {
                        result = tempFileService.doCommand(filePath, command, params);
                    } catch (RuntimeException e) {
                        // a failed command is answered too, else the caller polls forever
                        result = new HashMap<>();
                        result.put("status", false);
                        result.put("message", e.getMessage());
                    }
                    // A service result of null is reported as success, so the cache never holds
                    // null for a finished command, which a later poll would otherwise treat as a
                    // new session and run again.
                    if (result == null) {
                        result = new HashMap<>();
                        result.put("status", true);
                    }
                    CacheHelper.put(sessionID, result);
                }
            });

        } else {
            // The marker is compared as text, so the stored Integer 1 matches "1"; any other value
            // is the worker's map. The entry is never removed here, so reusing a sessionID returns
            // the old result instead of running the command again.
            Object object = CacheHelper.get(sessionID);
            if (!object.toString().equals("1")) {
                result = (Map<String, Object>) object;
            }
        }


        return new JsonObject(result);
    }

    /**
     * Copies a temporary file into permanent storage under serviceCode. Metadata is derived from
     * the temp file, and request parameters are handed to the optional ReprocessParameter for the
     * duration of addFile. The temp file is deleted afterwards only when isDeleteOrigin is true
     * and storing succeeded.
     */
    @PostMapping("/saveToServer")
    @ApiOperation("将文件存储到文件服务中")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "filePath", value = "文件路径", paramType = "query", required = true),
            @ApiImplicitParam(name = "distPath", value = "目标路径", paramType = "query"),
            @ApiImplicitParam(name = "serviceCode", value = "业务编码", paramType = "query"),
            @ApiImplicitParam(name = "isDeleteOrigin", value = "成功后是否删除源文件", paramType = "query", required = true, defaultValue = "false"),
            @ApiImplicitParam(name = "size_width", value = "图片裁剪-宽", paramType = "query"),
            @ApiImplicitParam(name = "size_height", value = "图片裁剪-高", paramType = "query"),
            @ApiImplicitParam(name = "offset_x", value = "图片裁剪-偏移X坐标", paramType = "query"),
            @ApiImplicitParam(name = "offset_y", value = "图片裁剪-偏移Y坐标", paramType = "query"),
            @ApiImplicitParam(name = "toImage", value = "文档是否转换图片true/false", paramType = "query"),
            @ApiImplicitParam(name = "unzip", value = "是否解压true/false", paramType = "query"),
            @ApiImplicitParam(name = "groupID", value = "文件组ID", paramType = "query"),
    })
    public JsonObject saveFileToServer(String filePath,
                                       @RequestParam(required = false) String distPath,
                                       @RequestParam(required = false) String serviceCode,
                                       @RequestParam(required = false) String groupID,
                                       @RequestParam(required = false, defaultValue = "false") Boolean isDeleteOrigin,
                                       HttpServletRequest request) {
        File file = tempFileService.getFile(filePath);
        FileInfo fileInfo = new FileInfo();
        // Name and suffix split at the last dot: report.v2.pdf gives name report.v2 and suffix
        // pdf, while a name with no dot gets an empty suffix.
        fileInfo.setName(FilenameUtils.getBaseName(file.getName()));
        fileInfo.setSuffix(FilenameUtils.getExtension(file.getName()));
        fileInfo.setSize(file.length());
        fileInfo.setGroupID(groupID);
        fileInfo.setType(new MimetypesFileTypeMap().getContentType(file));

        fileInfo.setPath(distPath);

        // The stream is opened here, before any parameters are copied, and reports read progress
        // to a listener keyed by the HTTP session id.
        InputStream inputStream = createUploadInputStream(file, request);

        //添加命令参数
        Map<String, String[]> parameterMap = request.getParameterMap();
        Iterator<String> keyIterator = parameterMap.keySet().iterator();
        // All query and form parameters are copied by name, including the crop, toImage and unzip
        // options listed above. Only the first value of a repeated parameter is kept, because
        // getParameter returns a single value.
        while (parameter != null && keyIterator.hasNext()) {
            String name = keyIterator.next();
            parameter.setParameter(name, request.getParameter(name));
        }
        // clear runs in finally, so this request's values do not remain in the ReprocessParameter
        // bean for the next addFile call, even when storing throws.
        try {
            storageService.addFile(serviceCode, fileInfo, inputStream);
        } finally {
            if (parameter != null) {
                parameter.clear();
            }
        }
        // Reached only if addFile returned normally, so the source file is kept whenever storing
        // fails.
        if (isDeleteOrigin) {
            tempFileService.deleteFile(filePath);
        }
        // Returns the same FileInfo object that was passed to addFile, including any fields the
        // storage service set on it.
        return new JsonObject(fileInfo);
    }

    /**
     * Wraps the file in an UploadInputStream that knows the file length and reports to a
     * MemoryUploadListener. The listener gets the request's content length, not the file's, and
     * the session id, and getSession creates an HTTP session if none exists.
     */
    protected UploadInputStream createUploadInputStream(File file, HttpServletRequest request) {
        AbstractUploadListener uploadListener = new MemoryUploadListener(request.getSession().getId(), request.getContentLength());
        // Opening the file can throw FileNotFoundException, an IOException, which is rethrown as
        // FileServiceException with the cause kept.
        try {
            UploadInputStream uploadInputStream = new UploadInputStream(new FileInputStream(file), file.length());
            uploadInputStream.setUploadListener(uploadListener);
            return uploadInputStream;
        } catch (IOException e) {
            throw new FileServiceException("获取上传的文件流时发生IO错误", e);

        }
    }

}
