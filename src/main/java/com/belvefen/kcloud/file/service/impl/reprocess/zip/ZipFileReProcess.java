/*
 * Unpacks an uploaded zip into a new temporary directory when the "unzip" reprocess parameter is
 * true. supports gates this step on that flag and on a .zip name or zip suffix. doProcess extracts
 * the stream and returns the folder, and parameterNames declares the one parameter read. Values
 * come from a ReprocessParameter bean looked up lazily through the application context, so
 * setApplicationContext must run before supports.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.zip;

import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameter;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameterName;
import com.belvefen.kcloud.file.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * zip文件回调类
 */
public class ZipFileReProcess implements FileReprocess, ApplicationContextAware, ReprocessParameterName {

    private ApplicationContext applicationContext;//中间过程产生的参数需要使用applicationContext查询

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    private ReprocessParameter parameter;//参数传递

    private final static String PARAMETER_UNZIP = "unzip";

    /**
     * Caches the ReprocessParameter bean once it is found. If no such bean exists, the lookup is
     * retried on the next call and the default is returned. A null value also yields the default.
     */
    protected Object getParameter(String name, Object defaultValue) {
        if (parameter == null) {
            try {
                parameter = applicationContext.getBean(ReprocessParameter.class);
            } catch (NoSuchBeanDefinitionException e) {

            }
        }
        if (parameter != null) {
            Object parameterValue = parameter.getParameterValue(name);
            return parameterValue == null ? defaultValue : parameterValue;
        }
        return defaultValue;
    }

    @Override
    public boolean supports(FileInfo fileInfo) {
        // The flag is parsed as a string, so only a value equal to true, ignoring case, turns
        // unzipping on.
        return Boolean.parseBoolean((String) getParameter(PARAMETER_UNZIP, "false")) &&
                (fileInfo.getName().toLowerCase().endsWith(".zip") || "zip".equalsIgnoreCase(fileInfo.getSuffix()));
    }

    @Override
    public String prefix() {
        return "";
    }

    @Override
    public String suffix() {
        return "_dist";
    }

    @Override
    public File doProcess(InputStream in, FileInfo fileInfo) {
        try {
            // Each call gets its own fresh directory, and any extraction failure is rethrown as
            // FileServiceException.
            File tempFolder = Files.createTempDirectory("tmp").toFile();
            FileUtils.decompress(in, tempFolder);
            return tempFolder;
        } catch (Exception e) {
            throw new FileServiceException("zip解压失败", e);
        }
    }

    @Override
    public String[] parameterNames() {
        return new String[]{PARAMETER_UNZIP};
    }
}
