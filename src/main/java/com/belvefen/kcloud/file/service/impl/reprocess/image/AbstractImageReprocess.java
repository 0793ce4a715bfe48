/*
 * Turns a PNG, GIF or JPEG stream into a processed temporary image by running the configured image
 * tool once, with arguments built by a chain of subclasses. The stream is copied to a temporary
 * source file. doProcess then calls the subclass hook, which appends its options and passes the
 * same list on through doNextImageReprocess, so links must be wired with setNextImageReprocess
 * before use. Subclasses read request values through getParameter, which looks up a shared
 * ReprocessParameter bean from the Spring context given to setApplicationContext.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.image;

import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.CommandExecutor;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.FileCopyUtils;

/**
 * 图片处理器抽象类
 */
public abstract class AbstractImageReprocess extends CommandExecutor implements FileReprocess, ApplicationContextAware {

    @Autowired
    protected ImageReprocessProperties properties = new ImageReprocessProperties();

    /**
     * Next link in the chain; null ends it, so the last link's hand-off does nothing.
     */
    private AbstractImageReprocess nextImageReprocess;
    private ApplicationContext applicationContext;
    /**
     * Cached after the first successful lookup; while no bean exists it stays null and the lookup
     * repeats on each call.
     */
    private ReprocessParameter parameter;

    @Override
    public boolean supports(FileInfo fileInfo) {
        if("image/png".equals(fileInfo.getType()) ||
           "image/gif".equals(fileInfo.getType()) ||
                "image/jpeg".equals(fileInfo.getType())){
            return true;
        }
        return false;
    }

    @Override
    public String prefix() {
        return null;
    }

    @Override
    public String suffix() {
        return "_compress";
    }

    @Override
    public File doProcess(InputStream in, FileInfo fileInfo) {
        //将传入的文件流输出到文件中
        File sourceFile = null;
        try {
            sourceFile = File.createTempFile("image",null);
            FileOutputStream fos = new FileOutputStream(sourceFile);
            FileCopyUtils.copy(in,fos);
        } catch (IOException e) {
            throw new FileServiceException("创建图片文件副本时出现IO错误",e);
        }

        //开始转化图片
        List<String> argList = new ArrayList<>();
        // The source path goes first, the chain's options follow, and the target path is added
        // only after the hook returns, so it is always the last argument; a resize link chained to
        // a quality link gives source, -resize, value, -quality, value, target.
        argList.add(sourceFile.getPath());
        this.doProcess(sourceFile,argList);

        //创建目标图片文件
        File targetFile = null;
        try {
            targetFile = File.createTempFile("coded",null);
            argList.add(targetFile.getPath());
        } catch (IOException e) {
            sourceFile.delete();
            throw new FileServiceException("创建临时音频文件错误",e);
        }

        //执行转化
        try {
            // On an unchecked failure the unusable target is deleted and the exception rethrown;
            // either way the finally block tries to remove the source copy and ignores any failure
            // to do so.
            super.execute(properties.getMagickPath(),argList);
        } catch (RuntimeException e) {
            // 转化失败时目标文件无用
            targetFile.delete();
            throw e;
        } finally {
            try {
                Files.delete(Paths.get(sourceFile.getPath()));
            }catch (Exception e){}
        }

        return targetFile;
    }

    /**
     * Hook each link implements: append its own options to argList, then call doNextImageReprocess
     * so that later links run.
     */
    abstract void doProcess(File sourceFile,List<String> argList);

    protected Object getParameter(String name){
        return this.getParameter(name, null);
    }
    /**
     * Falls back to defaultValue when no ReprocessParameter bean exists or when it has no value
     * for name.
     */
    protected Object getParameter(String name,Object defaultValue){
        if(parameter == null) {
            try {
                parameter = applicationContext.getBean(ReprocessParameter.class);
            } catch (NoSuchBeanDefinitionException e) {}
        }
        if(parameter != null) {
            Object parameterValue = parameter.getParameterValue(name);
            return parameterValue == null ?  defaultValue : parameterValue;
        }
        return defaultValue;
    }

    protected void doNextImageReprocess(File sourceFile,List<String> argList){
        //交给下一个图片处理器
        if(nextImageReprocess != null){
            nextImageReprocess.doProcess(sourceFile,argList);
        }
    }

    public AbstractImageReprocess setNextImageReprocess(AbstractImageReprocess nextImageReprocess) {
        this.nextImageReprocess = nextImageReprocess;
        return this;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

}
