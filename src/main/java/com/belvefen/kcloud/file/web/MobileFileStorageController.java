/*
 * Exposes the inherited FileStorageController endpoints to mobile clients under the /mobile/file
 * path prefix, adding nothing of its own.
 */
package com.belvefen.kcloud.file.web;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/mobile/file")
@Api(tags = "用于移动端调用的文件服务接口")
public class MobileFileStorageController extends FileStorageController{

}
