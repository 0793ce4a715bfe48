/*
 * Serves jpg, png and gif files. The media directory is the file's own folder, and only the first
 * image found there is returned.
 */
package com.belvefen.kcloud.file.service.impl.media;

import com.belvefen.kcloud.file.service.FileInfo;

import org.springframework.stereotype.Service;

@Service
public class PhotoFileMediaServiceImpl extends AbstractFileMediaServiceImpl {

	@Override
	public boolean supports(FileInfo fileInfo) {
		// A match on either the name ending or the suffix is enough. The name check is
		// case-sensitive, while the suffix check ignores case.
		if(fileInfo.getName().endsWith(".jpg") || "jpg".equalsIgnoreCase(fileInfo.getSuffix())
				|| fileInfo.getName().endsWith(".png") || "png".equalsIgnoreCase(fileInfo.getSuffix())
				|| fileInfo.getName().endsWith(".gif") || "gif".equalsIgnoreCase(fileInfo.getSuffix())) {
			return true;
		}
		return false;
	}

	@Override
	public String[] files(FileInfo fileInfo) {
		String[] files = super.listFiles(fileInfo);
		if(files != null) {
			// Only the first matching entry in listing order is returned. The result is an empty
			// array when the listing is null or nothing matches.
			for (String file : files) {
				if(file.endsWith(".jpg") || file.endsWith(".png") || file.endsWith(".gif")) {
					return new String[] {file};
				}
			}
		}

		return new String[0];
	}

	@Override
	protected String getMediaPath(FileInfo fileInfo) {
		return new StringBuilder(fileInfo.getPath())
				.append("/").toString();
	}
}
