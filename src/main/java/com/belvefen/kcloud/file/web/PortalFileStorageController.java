package com.belvefen.kcloud.file.web;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 主要用于PC端的文件上传下载等操作
 */
@RestController
@RequestMapping(value = "/portal/file")
@Api(tags = "用于PC端调用的文件服务接口")
public class PortalFileStorageController extends FileStorageController {


}
