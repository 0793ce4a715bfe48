/*
 * Holds the settings for where files are kept, bound under file.depository, with one nested group
 * for disk storage and one for JDBC storage. Only the disk group carries a value, its base path.
 */
package com.belvefen.kcloud.file;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "file.depository")
public class FileProperties {

    private DiskDepositoryProperties disk;

    private JdbcDepositoryProperties jdbc;

    @ConfigurationProperties(prefix = "file.depository.disk")
    public static class DiskDepositoryProperties{
        /**
         * FileConfiguration reads this to build the disk depository, and that bean is created only
         * when file.depository.disk.basePath is set.
         */
        private String basePath;

        public String getBasePath() {
            return basePath;
        }

        public void setBasePath(String basePath) {
            this.basePath = basePath;
        }
    }

    @ConfigurationProperties(prefix = "file.depository.jdbc")
    public static class JdbcDepositoryProperties{
    }

    public DiskDepositoryProperties getDisk() {
        return disk;
    }

    public void setDisk(DiskDepositoryProperties disk) {
        this.disk = disk;
    }

    public JdbcDepositoryProperties getJdbc() {
        return jdbc;
    }

    public void setJdbc(JdbcDepositoryProperties jdbc) {
        this.jdbc = jdbc;
    }
}
