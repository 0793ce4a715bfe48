/*
 * Wires the file module into Spring by registering the property holders, the reprocess handlers
 * and up to two file depositories. The disk depository depends on the autowired FileProperties and
 * is made only when file.depository.disk.basePath is present. The JDBC one needs
 * file.depository.jdbc.dataSource. Every other bean is created unconditionally with its
 * no-argument constructor.
 */
package com.belvefen.kcloud.file.configuration;

import com.belvefen.kcloud.file.FileMediaServiceProperties;
import com.belvefen.kcloud.file.FileProperties;
import com.belvefen.kcloud.file.FileStorageProperties;
import com.belvefen.kcloud.file.service.FileDepository;
import com.belvefen.kcloud.file.service.impl.depository.DiskDepository;
import com.belvefen.kcloud.file.service.impl.depository.JdbcDepository;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameter;
import com.belvefen.kcloud.file.service.impl.reprocess.doc.PdfReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.image.CropImageReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.image.ImageReprocessProperties;
import com.belvefen.kcloud.file.service.impl.reprocess.media.MediaTranscodeProperties;
import com.belvefen.kcloud.file.service.impl.reprocess.zip.ZipFileReProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description FileService配置类
 */
@Configuration
public class FileConfiguration {

    /**
     * Filled with a FileProperties bean, such as the one fileProperties() registers below, after
     * its prefix has been bound.
     */
    @Autowired
    private FileProperties fileProperties;

    @Bean
    @ConditionalOnProperty(name="file.depository.disk.basePath")
    public FileDepository diskDepository(){
        // Runs only when the basePath key is present and not set to false, the same key the disk
        // group binds, so getDisk() has been given that value by now.
        return new DiskDepository(fileProperties.getDisk().getBasePath());
    }

    @Bean
    @ConditionalOnProperty(name="file.depository.jdbc.dataSource")
    public JdbcDepository jdbcDepository(){
        return new JdbcDepository();
    }

    @Bean
    public FileProperties fileProperties(){
        return new FileProperties();
    }

    @Bean
    public FileMediaServiceProperties fileMediaServiceProperties(){
        return new FileMediaServiceProperties();
    }

    @Bean
    public FileStorageProperties fileStorageProperties(){ return new FileStorageProperties();}

    @Bean
    public MediaTranscodeProperties mediaTranscodeProperties(){return new MediaTranscodeProperties();}

    @Bean
    public ImageReprocessProperties imageReprocessProperties(){return new ImageReprocessProperties();}

    @Bean
    public ReprocessParameter reprocessParameter(){ return new ReprocessParameter();}

    /**
     * The bean is named imageCropReprocess after the method, not after the CropImageReprocess
     * class.
     */
    @Bean
    public CropImageReprocess imageCropReprocess() {
        return new CropImageReprocess();
    }

    @Bean
    public PdfReprocess pdfReprocess() {
        return new PdfReprocess();
    }

    /**
     * Registered under the name zipReprocess, taken from the method name.
     */
    @Bean
    public ZipFileReProcess zipReprocess(){ return new ZipFileReProcess();}
}
