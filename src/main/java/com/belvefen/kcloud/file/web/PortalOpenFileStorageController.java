/*
 * Publishes the inherited FileStorageController endpoints under the /portal/open/file prefix,
 * adding no handlers or behaviour of its own.
 */
package com.belvefen.kcloud.file.web;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/portal/open/file")
@Api(tags = "用于PC端调用的免过滤文件服务接口")
public class PortalOpenFileStorageController extends FileStorageController {



}
