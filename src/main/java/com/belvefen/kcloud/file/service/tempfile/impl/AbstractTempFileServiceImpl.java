/*
 * Provides shared temp-file helpers. A session ID is the Base64 encoding of a relative file path's
 * bytes, and decoding it gives back the file name or its directory. getFullPath resolves a
 * relative path under the configured temp root plus the tenancy folder, and rejects any path that
 * normalizes outside that base.
 */
package com.belvefen.kcloud.file.service.tempfile.impl;

import com.belvefen.kcloud.file.FileStorageProperties;
import com.belvefen.kcloud.file.service.tempfile.TempFileService;
import com.belvefen.kcloud.file.utils.FileUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractTempFileServiceImpl implements TempFileService {
		
	@Autowired
	protected FileStorageProperties fileStorageProp;
	
	protected String getSessionID(String filePath) {
		return Base64.getEncoder().encodeToString(filePath.getBytes());
	}
	
	protected String getOriginalFilename(String sessionID) {
		return FilenameUtils.getName(new String(Base64.getDecoder().decode(sessionID)));
	}
	
	protected String getDirPath(String sessionID) {
		return FilenameUtils.getFullPathNoEndSeparator(new String(Base64.getDecoder().decode(sessionID)));
	}
	
	protected String getFullPath(String subPath) {
		if(subPath == null) subPath = "";
		
		Path basePath = Paths.get(fileStorageProp.getTempPath(), 				
				FileUtils.getBaseTenancyPath());
		Path fullPath = Paths.get(fileStorageProp.getTempPath(), 				
				FileUtils.getBaseTenancyPath(),	
				subPath);
		// Both sides are normalized so that '..' segments count: a subPath of "../x" lands outside
		// the tenancy folder and is rejected.
		if(!fullPath.toAbsolutePath().normalize().startsWith(basePath.toAbsolutePath().normalize())) {
			throw new IllegalArgumentException("Invalid file path: " + subPath);
		}
		// Absolute, so MultipartFile.transferTo does not resolve it against the servlet container's folder.
		return fullPath.toAbsolutePath().toString();
	}
}
