/*
 * Stores files as plain files under a base directory. Each path is built from the base, then the
 * tenancy folder when FileUtils reports a non-empty one, then the given path and file name. Every
 * built path goes through requireInBase, which rejects any path that resolves outside the base
 * directory. write creates missing folders and copies the stream into the file. read either opens
 * the file directly or, for a byte range, has FileSplitter cut the range into a temporary file and
 * returns it wrapped in SelfDelFileInputStream.
 */
package com.belvefen.kcloud.file.service.impl.depository;

import com.belvefen.kcloud.core.utils.PathUtils;
import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileDepository;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.SelfDelFileInputStream;
import com.belvefen.kcloud.file.utils.FileSplitter;
import com.belvefen.kcloud.file.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FilenameUtils;
import org.springframework.util.FileCopyUtils;

public class DiskDepository implements FileDepository{
	/**
	 * Root directory for all stored files; requireInBase checks every built path against it.
	 */
	private final String basePath;
	
	public DiskDepository(String basePath) {
		this.basePath = basePath;
	}
	
	@Override
	public boolean supports(FileInfo object) {
		// Accepts every FileInfo, so this depository can take any file.
		return true;
	}
	
	@Override
	public void write(String fileName, String path, InputStream in,boolean override) {
		String baseTenancyPath = FileUtils.getBaseTenancyPath();
		String filePath = basePath;
		if(baseTenancyPath != null && !"".equals(baseTenancyPath)) {
			filePath = PathUtils.appendPath(filePath, baseTenancyPath);
		}
		// The folder is checked before mkdirs runs, so no directories are created outside the
		// base.
		filePath = requireInBase(PathUtils.appendPath(filePath, path));
		File fileDir = new File(filePath);
		if(!fileDir.exists()) {
			fileDir.mkdirs();
		}

		// Checked again because a fileName such as "../x" could leave the folder checked above.
		filePath = requireInBase(PathUtils.appendPath(filePath, fileName));
		// FileOutputStream truncates a file that already exists, so its old content is replaced.
		try(FileOutputStream fos = new FileOutputStream(new File(filePath))) {
			FileCopyUtils.copy(in, fos);
		} catch (IOException e) {
			throw new FileServiceException("文件复制异常："+ filePath,e);
		}
	}

	@Override
	public boolean delete(String fileName, String path) {

		// Resolved as write and read resolve it, under the tenancy folder when there is one.
		String filePath = getFilePath(fileName, path);
		Path p = Paths.get(new File(filePath).getPath());
		try {
			// Files.delete throws NoSuchFileException, an IOException, when the file is missing,
			// so that case returns false.
			Files.delete(p);
			// remove the containing directory once it is empty
			Path parent = p.getParent();
			if(parent.toFile().list().length == 0)
				Files.delete(parent);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		
	}

	@Override
	public InputStream read(String fileName, String path) throws FileNotFoundException {
		
		return new FileInputStream(new File(getFilePath(fileName, path)));
	}
	
	@Override
	public InputStream read(String fileName, String path, long startByte, long length) {
		File srcFile = new File(getFilePath(fileName, path));
		try {
			// The extension is passed as the temp-file suffix without a leading dot; the prefix
			// keeps a short name at the three characters createTempFile needs.
			File distFile = File.createTempFile("kcloud" + FilenameUtils.getBaseName(fileName),FilenameUtils.getExtension(fileName));
			// Reads from the stored file, which this method leaves in place; only distFile
			// receives the requested range.
			new FileSplitter(srcFile.getAbsolutePath(),Files.createTempDirectory("temp").toString(),fileName).splitFile(distFile,startByte,length);
			return new SelfDelFileInputStream(distFile);
		} catch (Exception e) {
			 // Any failure, including a missing source file, is reported as a not-found error.
			 throw new FileServiceException("文件不存在，fileName=" + fileName, e);
		}
	}

	@Override
	public String[] listFileName(String path) {
		// Only the base and path are joined here, with no tenancy folder. File.list returns null
		// when the path is not a directory.
		String filePath = requireInBase(PathUtils.appendPath(basePath, path));
		File file = new File(filePath);
		return file.list();
	}

	/**
	 * Compares normalized absolute paths name by name. For example, with base /data,
	 * "/data/../etc" normalizes to /etc and is rejected, and "/data2" is rejected because it does
	 * not start with the name "data". The caller's string is returned as given, not normalized.
	 */
	private String requireInBase(String filePath) {
		Path base = Paths.get(basePath).toAbsolutePath().normalize();
		Path target = Paths.get(filePath).toAbsolutePath().normalize();
		if(!target.startsWith(base)) {
			throw new IllegalArgumentException("文件路径不在存储目录内：" + filePath);
		}
		return filePath;
	}

	private String getFilePath(String fileName, String path) {
		String baseTenancyPath = FileUtils.getBaseTenancyPath();
		String filePath = basePath;
		if(baseTenancyPath != null && !"".equals(baseTenancyPath)) {
			filePath = PathUtils.appendPath(filePath, baseTenancyPath);
		}
		filePath = PathUtils.appendPath(filePath, path);
		filePath = PathUtils.appendPath(filePath, fileName);
		return requireInBase(filePath);
	}
}
