/*
 * Base for commands on one file: a subclass states the extensions and command names it handles and
 * runs a command by name against the file and parameters set beforehand through the setters, as
 * TempFileCommandFactory does.
 */
package com.belvefen.kcloud.file.service.tempfile.command;

import java.io.File;
import java.util.Map;

/**
 * 临时文件命令：对一个文件执行按名称选择的命令
 */
public abstract class AbstractTempFileCommand {

    protected File file;

    protected String[] params;

    public abstract boolean supports(String extension);

    public abstract String[] listCommand();

    public abstract Map<String, Object> execute(String command);

    public void setFile(File file) {
        this.file = file;
    }

    public void setParams(String[] params) {
        this.params = params;
    }
}
