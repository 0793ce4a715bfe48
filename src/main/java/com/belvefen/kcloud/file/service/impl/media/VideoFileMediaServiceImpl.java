/*
 * Serves mp4 files by returning the first .mp4 entry found in the file's own folder.
 */
package com.belvefen.kcloud.file.service.impl.media;

import com.belvefen.kcloud.file.service.FileInfo;

import org.springframework.stereotype.Service;

@Service
public class VideoFileMediaServiceImpl extends AbstractFileMediaServiceImpl {

	@Override
	public boolean supports(FileInfo fileInfo) {
		// The name ending check is case-sensitive, while the suffix check ignores case.
		if(fileInfo.getName().endsWith(".mp4") || "mp4".equalsIgnoreCase(fileInfo.getSuffix())) {
			return true;
		}
		return false;
	}

	@Override
	public String[] files(FileInfo fileInfo) {
		// Returns an empty array when the listing is null or holds no .mp4 entry.
		String[] files = super.listFiles(fileInfo);
		if(files != null) {
			for (String file : files) {
				if(file.endsWith(".mp4")) {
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
