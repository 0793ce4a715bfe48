/*
 * Runs an external command through Apache Commons Exec, captures its output in memory and hands
 * the text to callback when the process ends. Subclasses can override asyncExec to return without
 * waiting, callback to consume the output, and processException to change error handling.
 */
package com.belvefen.kcloud.file.service.impl.reprocess;

import com.belvefen.kcloud.file.exception.FileServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.PumpStreamHandler;

public class CommandExecutor {
	
	/**
	 * A single executor is reused across calls, and each execute replaces its stream handler.
	 */
	private DefaultExecutor executor = new DefaultExecutor();
	
	public void execute(String cmd,String ... args) {
		execute(cmd,Arrays.asList(args));
	}
	
	public boolean asyncExec() {
		return false;
	}
	
	public void execute(String cmd,List<String> args) {
		CommandLine cmdLine = new CommandLine(cmd);
		for(String arg : args) {
			cmdLine.addArgument(arg);
		}
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// With one stream given, PumpStreamHandler sends both stdout and stderr into this buffer.
		executor.setStreamHandler(new PumpStreamHandler(outputStream));
		
		// The callback's success flag is true from onProcessComplete and false from
		// onProcessFailed, which also receives non-zero exit values.
		DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler() {
			@Override
			public void onProcessComplete(int exitValue) {
				super.onProcessComplete(exitValue);

				callback(new String(outputStream.toByteArray()),true);
			}

			@Override
			public void onProcessFailed(ExecuteException e) {
				super.onProcessFailed(e);
				
				callback(new String(outputStream.toByteArray()),false);
			}
			
		};
		try {
			executor.execute(cmdLine, resultHandler);
			
			// asyncExec is false by default, so this blocks until the handler is notified and
			// callback has run before execute returns.
			if(!asyncExec()) {
				resultHandler.waitFor();
			}
		} catch (IOException|InterruptedException e) {
			this.processException(e);
		}
	}

	protected void callback(String message,boolean success) {
		
	}
	
	/**
	 * By default, launch failures and interruptions are rethrown as the unchecked
	 * FileServiceException.
	 */
	protected void processException(Exception e) {
		throw new FileServiceException(e);
	}
}
