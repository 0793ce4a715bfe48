/*
 * Handles the "unzip" command for a zip temp file by extracting it into a folder beside the file.
 * It returns null whatever the command.
 */
package com.belvefen.kcloud.file.service.tempfile.command;

import com.belvefen.kcloud.file.exception.CommandExecuteException;
import com.belvefen.kcloud.file.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class ZipFileCommand extends AbstractTempFileCommand {
    private static final String UNZIP = "unzip";

    @Override
    public String[] listCommand() {
        return new String[]{UNZIP};
    }

    @Override
    public Map<String, Object> execute(String command) {
        if (UNZIP.equals(command)) {
            unzip();
        }
        return null;
    }

    @Override
    public boolean supports(String extension) {
        return "zip".equalsIgnoreCase(extension);
    }

    private void unzip() {
        try (InputStream is = new FileInputStream(file)) {
            // The folder is named by the first parameter if one is given, otherwise by the zip's
            // base name, so data.zip extracts to a sibling folder called data.
            File targetFolder = new File(file.getParent(),params == null || params.length == 0 ? FilenameUtils.getBaseName(file.getName()) : params[0]);
            File baseFolder = file.getAbsoluteFile().getParentFile();
            // Comparing canonical paths rejects a name such as ../out, which would resolve outside
            // the zip's own directory. The resulting IOException surfaces as a
            // CommandExecuteException.
            if (baseFolder != null && !targetFolder.getCanonicalFile().toPath().startsWith(baseFolder.getCanonicalFile().toPath())) {
                throw new IOException("解压目录超出文件所在目录: " + targetFolder.getPath());
            }
            FileUtils.decompress(is, targetFolder);
        } catch (Exception e) {
            throw new CommandExecuteException(e);
        }
    }
}
