/*
 * Serves zip files from the default media directory, returning the single entry whose name starts
 * with "index" as the file to show.
 */
package com.belvefen.kcloud.file.service.impl.media;

import com.belvefen.kcloud.file.service.FileInfo;

import org.springframework.stereotype.Service;

@Service
public class ZipFileMediaServiceImpl extends AbstractFileMediaServiceImpl {

	@Override
	public String[] files(FileInfo fileInfo) {
		String[] listFiles = super.listFiles(fileInfo);
		
		if(listFiles != null) {
			for(String file : listFiles) {
				// The first match in listing order wins. The result is an empty array when there
				// is no match or the listing is null.
				if(file.startsWith("index")) {
					return new String[] {file};
				}
			}
		}
		return new String[0];
	}

	@Override
	public boolean supports(FileInfo fileInfo) {
		if(fileInfo.getName().endsWith(".zip") || "zip".equalsIgnoreCase(fileInfo.getSuffix())) {
			return true;
		}
		return false;
	}
}
