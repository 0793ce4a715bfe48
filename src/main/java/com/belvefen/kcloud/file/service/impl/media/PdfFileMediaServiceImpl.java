/*
 * Serves PDF files by listing their rendered page images from the default media directory, ordered
 * by page number.
 */
package com.belvefen.kcloud.file.service.impl.media;

import com.belvefen.kcloud.file.service.FileInfo;

import java.util.Arrays;

import org.springframework.stereotype.Service;

@Service
public class PdfFileMediaServiceImpl extends AbstractFileMediaServiceImpl {
	
	@Override
	public String[] files(FileInfo fileInfo) {
		String[] files = super.listFiles(fileInfo);
		
		if(files != null) {
			// Takes the text between the last "_" and ".jpg" as an integer, so "id_2.jpg" sorts
			// before "id_10.jpg", where a plain string sort would put it after.
			Arrays.sort(files,(f1,f2) ->{
				String before = f1.substring(f1.lastIndexOf("_")+1, f1.lastIndexOf(".jpg"));
				String after = f2.substring(f2.lastIndexOf("_")+1, f2.lastIndexOf(".jpg"));
				
				return Integer.parseInt(before) - Integer.parseInt(after);
			});
		}else {
			// A null listing becomes an empty array, so callers never receive null.
			files = new String[0];
		}
		return files;
	}

	@Override
	public boolean supports(FileInfo fileInfo) {
		if("application/pdf".equals(fileInfo.getType())
				|| "pdf".equalsIgnoreCase(fileInfo.getSuffix())) {
			return true;
		}
		return false;
	}
}
