/*
 * Builds the URL prefix and the storage directory where a file's processed media lives, and lists
 * that directory through a storage backend that accepts the file. mediaPrefix and listFiles both
 * resolve the directory through appendTenancyPathWithMediaPath, so the URL prefix and the listing
 * for the same FileInfo point at the same place. Subclasses supply supports and files, and may
 * override getMediaPath to change the directory layout.
 */
package com.belvefen.kcloud.file.service.impl.media;

import com.belvefen.kcloud.core.utils.PathUtils;
import com.belvefen.kcloud.file.FileMediaServiceProperties;
import com.belvefen.kcloud.file.exception.UnsupportedDepositoryException;
import com.belvefen.kcloud.file.service.FileDepository;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileMediaService;
import com.belvefen.kcloud.file.utils.FileUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractFileMediaServiceImpl implements FileMediaService{

	@Autowired
	protected FileMediaServiceProperties mediaProperties;
	
	@Autowired
	private List<FileDepository> storages;
	
	@Override
	public String mediaPrefix(FileInfo fileInfo) {
		StringBuilder prefix = new StringBuilder(mediaProperties.getUrl())
				.append(appendTenancyPathWithMediaPath(fileInfo));
		return prefix.toString();
	}
	
	/**
	 * The tenancy base path is prepended only when it is non-null and non-empty. Otherwise the
	 * media path is returned unchanged.
	 */
	private String appendTenancyPathWithMediaPath(FileInfo fileInfo) {
		String mediaPath = getMediaPath(fileInfo);
		String baseTenancyPath = FileUtils.getBaseTenancyPath();
		
		if(baseTenancyPath != null && !"".equals(baseTenancyPath)) {
			return PathUtils.appendPath(baseTenancyPath, mediaPath);
		}
		return mediaPath;
	}
	
	/**
	 * The default layout is path, "/", the value of the configured property, the configured
	 * suffix, then "/". For example, path "docs", property value "abc" and suffix "_dist" give
	 * "docs/abc_dist/". If reading the property throws, the file ID is used instead.
	 */
	protected String getMediaPath(FileInfo fileInfo) {
		String dirPrefix = "";
		try {
			dirPrefix = BeanUtils.describe(fileInfo).get(mediaProperties.getReprocess().getDirMappedProperty());
		} catch (Exception e) {
			dirPrefix = fileInfo.getFileID();
		}
		
		return new StringBuilder(fileInfo.getPath())
			.append("/")
			.append(dirPrefix)
			.append(mediaProperties.getReprocess().getSuffix())
			.append("/").toString();
	}
	
	protected String[] listFiles(FileInfo fileInfo) {
		return getFileDepository(fileInfo).listFileName(appendTenancyPathWithMediaPath(fileInfo));
	}
	
	/**
	 * Never returns null. When no backend supports the file, it throws
	 * UnsupportedDepositoryException carrying the file name.
	 */
	protected FileDepository getFileDepository(FileInfo fileInfo) {
		Iterator<FileDepository> iterator = storages.iterator();
		while(iterator.hasNext()) {
			FileDepository fileDepository = iterator.next();
			if(fileDepository.supports(fileInfo)) {
				return fileDepository;
			}
		}
		throw new UnsupportedDepositoryException(fileInfo.getName()); 
	}
}
