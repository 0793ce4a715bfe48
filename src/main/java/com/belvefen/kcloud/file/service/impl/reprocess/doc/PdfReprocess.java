/*
 * Renders each page of a PDF to a JPEG in a new temporary directory, and only accepts files when
 * the per-thread "toImage" parameter is true. Parameters come from a ReprocessParameter bean
 * looked up lazily from the application context, and defaults apply when that bean is absent.
 * Reports an empty prefix and a "_dist" suffix, and declares "toImage" so ReprocessParameter
 * accepts that key.
 */
package com.belvefen.kcloud.file.service.impl.reprocess.doc;

import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileReprocess;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameter;
import com.belvefen.kcloud.file.service.impl.reprocess.ReprocessParameterName;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.util.GraphicsRenderingHints;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.FileSystemUtils;

public class PdfReprocess implements FileReprocess,ApplicationContextAware,ReprocessParameterName{
	
	private ApplicationContext applicationContext;
	
	private ReprocessParameter parameter;

	private static final String PARAMETER_DOC_TO_IMG = "toImage";
	
	@Override
	public boolean supports(FileInfo fileInfo) {
		
		// The default "false" means PDFs are not converted unless "toImage" was set to "true" on
		// this thread. parseBoolean ignores case.
		if(Boolean.parseBoolean((String)getParameter(PARAMETER_DOC_TO_IMG, "false"))
				&& (fileInfo.getName().toLowerCase().endsWith(".pdf") || "pdf".equalsIgnoreCase(fileInfo.getSuffix()))) {
			return true;
		}
		return false;
	}

	@Override
	public String prefix() {
		return "";
	}

	@Override
	public String suffix() {
		return "_dist";
	}
	
	@Override
	public File doProcess(InputStream in, FileInfo fileInfo) {
		
		File tempFolder = null;
		Document document = new Document();
		try {
			tempFolder = Files.createTempDirectory("tmp").toFile();
			document.setInputStream(in,null);
			
			// A scale of 2.0 renders each page at twice its nominal size, with no rotation.
			float scale = 2.0f;
			float rotation = 0f;
			for (int i = 0; i < document.getNumberOfPages(); i++) {
			    
			    // 渲染方式与页面边界
			    BufferedImage image = (BufferedImage)document.getPageImage(i, GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, rotation, scale);
			    
				// Pages are numbered from 1 in file names. For example, index 0 of file ID "abc"
				// becomes "abc_1.jpg", and the PDF media service sorts pages by that number.
				File file = new File(tempFolder,fileInfo.getFileID()+"_"+(i+1)+".jpg");
				ImageIO.write(image, "jpg", file);
				// Releases the image's cached resources before the next page is rendered.
				image.flush();
			}
			
			// On success, the directory and its images are left in place and returned.
			return tempFolder;
		} catch (IOException | PDFSecurityException | InterruptedException e) {
			// 转换失败时删除已写出的图片
			FileSystemUtils.deleteRecursively(tempFolder);
			throw new FileServiceException("pdf转图片失败",e);
		} finally {
			// Runs on both success and failure to free the document's resources.
			document.dispose();
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}
	
	protected Object getParameter(String name, Object defaultValue) {
		// The bean is cached once it is found. If it is absent, the lookup is retried on later
		// calls and the default is used meanwhile.
		if(parameter == null) {
			try {
				parameter = applicationContext.getBean(ReprocessParameter.class);
			} catch (NoSuchBeanDefinitionException e) {
			}
		}
		Object parameterValue = null;
		if(parameter != null) {
			parameterValue = parameter.getParameterValue(name);
			
			// A name that is declared but unset also falls back to the default.
			if(parameterValue == null) {
				parameterValue = defaultValue;
			}
		}else {
			parameterValue = defaultValue;
		}
		return parameterValue;
	}

	@Override
	public String[] parameterNames() {
		return new String[] {PARAMETER_DOC_TO_IMG};
	}
}
