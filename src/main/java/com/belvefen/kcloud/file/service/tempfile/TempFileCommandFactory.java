/*
 * Picks a command object for a file by the file's extension and the command name, runs the command
 * with the given parameters and returns its result map.
 */
package com.belvefen.kcloud.file.service.tempfile;

import com.belvefen.kcloud.file.exception.UnsupportedCommandException;
import com.belvefen.kcloud.file.service.tempfile.command.AbstractTempFileCommand;
import com.belvefen.kcloud.file.service.tempfile.command.PdfFileCommand;
import com.belvefen.kcloud.file.service.tempfile.command.ZipFileCommand;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * 按文件扩展名和命令名选择命令并执行
 */
public class TempFileCommandFactory {

    public static Map<String, Object> doCommand(File file, String command, String... params) {
        // The extension is the text after the last dot, or empty when there is none; "a.tar.gz"
        // gives "gz".
        String extension = FilenameUtils.getExtension(file.getName());
        // New instances are made on every call, so the file and parameters set on them are never
        // shared between calls; the PDF command is checked before the ZIP one, and the first match
        // wins.
        for (AbstractTempFileCommand fileCommand : new AbstractTempFileCommand[]{new PdfFileCommand(), new ZipFileCommand()}) {
            if (fileCommand.supports(extension) && Arrays.asList(fileCommand.listCommand()).contains(command)) {
                fileCommand.setFile(file);
                fileCommand.setParams(params);
                return fileCommand.execute(command);
            }
        }
        // Thrown when no command supports both the extension and the command name.
        throw new UnsupportedCommandException("不支持的命令：" + command + "，文件：" + file.getName());
    }
}
