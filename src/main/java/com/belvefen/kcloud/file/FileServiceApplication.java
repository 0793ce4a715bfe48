/*
 * Spring Boot entry point that scans components under two package roots and registers the MyBatis
 * mapper interfaces of the file dao package.
 */
package com.belvefen.kcloud.file;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 文件服务启动类
 */
@SpringBootApplication(scanBasePackages = {"com.belvefen.kcloud", "cn.com.belmetia"})
@MapperScan("com.belvefen.kcloud.file.dao")
public class FileServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(FileServiceApplication.class, args);
    }
}
