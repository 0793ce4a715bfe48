/*
 * Stores uploaded files and upload chunks on local disk, resolving every relative path through
 * getFullPath. Chunked uploads run in order: getChunkFileSize picks the chunk length, and
 * getChunkFileSessionID encodes the target path as the session ID. uploadChunkFile then writes
 * each chunk, named by its start offset, into a folder derived from that ID. A merge call joins
 * the chunks by ascending offset into the target file and returns its metadata. Listing, lookup,
 * delete and command calls resolve their paths the same way.
 */
package com.belvefen.kcloud.file.service.tempfile.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvefen.kcloud.core.utils.PathUtils;
import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.tempfile.ChunkFileUploadService;
import com.belvefen.kcloud.file.service.tempfile.TempFile;
import com.belvefen.kcloud.file.service.tempfile.TempFileCommandFactory;
import com.belvefen.kcloud.file.service.tempfile.TempFileQuery;
import com.belvefen.kcloud.file.utils.FileUnifier;
import com.belvefen.kduck.cache.CacheHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class TempFileServiceImpl extends AbstractTempFileServiceImpl implements ChunkFileUploadService {
		
	private static final long MBTOBYTE=1024*1024;
	/**
	 * Chunk files are named chunk-<startOffset>.part, and the merge step parses the offset back
	 * out of this pattern.
	 */
	private static final String CHUNK_PREFIX="chunk-";
	private static final String CHUNK_SUFFIX=".part";
	
	@Override
	public List<TempFile> listTempFile(TempFileQuery tempFileQuery) {
		String prefix = tempFileQuery.getSearchPrefix();
		String type = tempFileQuery.getSearchType();
		int pageSize = tempFileQuery.getPageSize();
		// Page numbers are 1-based, and 0 is read as the first page.
		int currentPage = tempFileQuery.getCurrentPage() == 0 ? 1 : tempFileQuery.getCurrentPage();
		
		try (Stream<Path> pathStream =  Files.list(Paths.get(getFullPath(prefix)))){
			// Counts the matches first and stores the total on the query. The directory is listed
			// a second time below to build the page.
			tempFileQuery.setCount(pathStream.filter(path -> filterFileType(path, type)).count());
		}catch (IOException e) {
			throw new FileServiceException("获取文件失败", e);
		}
		
		long total = tempFileQuery.getCount();
		if(total == 0) {
			return Collections.emptyList();
		}
		// Slices the sorted list by page. With pageSize 10, page 3 and 25 matches, fromIdx is 20
		// and toIdx 30 is clamped to 25, giving 5 items. Page 5 clamps fromIdx to 24 and returns
		// only the last item.
		int fromIdx = (currentPage - 1) * pageSize;
		fromIdx = (int) (fromIdx > total - 1 ? total - 1 : fromIdx);
		int toIdx = fromIdx + pageSize;
		toIdx = (int) (toIdx > total - 1 ? total : toIdx);

		try (Stream<Path> pathStream =  Files.list(Paths.get(getFullPath(prefix)))){
			// Takes only the directory's direct entries and reads each one's basic attributes. It
			// sorts them newest-modified first before slicing, so pages follow modification time.
			return pathStream.filter(path -> filterFileType(path, type))
					.map(path -> {
						TempFile file = new TempFile(path.toFile(), "/");
						try {
							BasicFileAttributeView basicview = Files.getFileAttributeView(path, BasicFileAttributeView.class);
							BasicFileAttributes attr = basicview.readAttributes();
							file.setCreateTime(new Date(attr.creationTime().toMillis()));
							file.setLastAccessTime(new Date(attr.lastAccessTime().toMillis()));
							file.setLastModifiedTime(new Date(attr.lastModifiedTime().toMillis()));
							file.setSize(attr.size());
							file.setPrefix(prefix);
						} catch (IOException e) {
							throw new FileServiceException("文件属性读取失败", e);						
						}
						return file;
					})
					.sorted((f1, f2) -> f2.getLastModifiedTime().compareTo(f1.getLastModifiedTime()))
					.collect(Collectors.toList()).subList(fromIdx, toIdx); //按最后修改时间降序排序
		} catch (IOException e) {
			throw new FileServiceException("获取文件失败", e);
		}
	}

	/**
	 * A null or empty type matches every entry. Otherwise the extension is compared
	 * case-insensitively, so "PDF" matches report.pdf.
	 */
	private boolean filterFileType(Path path, String type) {
		if(type == null || "".equals(type)) {
			return true;
		}
		return type.equalsIgnoreCase(FilenameUtils.getExtension(path.toFile().getName()));
	}
	
	@Override
	public TempFile getTempFile(String filePath) {
		Path path = Paths.get(getFullPath(filePath));
		File pathFile=path.toFile();
		// The prefix is filePath's directory without a trailing separator, e.g. "a/b" for
		// "a/b/c.txt".
		TempFile file = new TempFile(pathFile, FilenameUtils.getPathNoEndSeparator(filePath));
		try {
			BasicFileAttributeView basicview = Files.getFileAttributeView(path, BasicFileAttributeView.class);
			BasicFileAttributes attr = basicview.readAttributes();
			file.setCreateTime(new Date(attr.creationTime().toMillis()));
			file.setLastAccessTime(new Date(attr.lastAccessTime().toMillis()));
			file.setLastModifiedTime(new Date(attr.lastModifiedTime().toMillis()));
			file.setSize(attr.size());

			// Reads the whole file to compute its MD5 hex digest. Any failure, including a missing
			// file, surfaces as FileServiceException.
			InputStream fis=new FileInputStream(pathFile);
			file.setFileMd5Code(DigestUtils.md5DigestAsHex(fis));
			fis.close();
			
		} catch (Exception e) {

			throw new FileServiceException(e);
		}
		return file;
	}

	@Override
	public long getChunkFileSize(long fileSize) {
		Integer maxChunkSize = fileStorageProp.getMaxChunkSize();
		Integer chunkFileSize = fileStorageProp.getChunkFileSize();
		// Keeps the configured length unless that would need more than maxChunkSize chunks. With 5
		// MB chunks, a maximum of 100 and a 1073741824-byte file, 1073741824 / 5242880 is 204. The
		// length then becomes 1073741824 / 100 rounded up, which is 10737419 bytes. A 20 MB file
		// needs 4 chunks and keeps 5242880.
		if(fileSize / (chunkFileSize * MBTOBYTE) > maxChunkSize) {
			// Rounded up, so no more than maxChunkSize chunks are needed.
			return new BigDecimal(fileSize).divide(new BigDecimal(maxChunkSize), 0, BigDecimal.ROUND_UP).longValue();
		}else {
			return chunkFileSize * MBTOBYTE;
		}
	}

	@Override
	public String getChunkFileSessionID(String mimeType, String filePath) {
		// The MIME type is not used; the ID is the encoded target path, in the same form
		// uploadFile returns.
		return getSessionID(filePath);
	}
	
	/**
	 * 获取临时文件夹路径
	 */
	private String getChunkFolderPath(String sessionID) {
		// Chunks go in a folder beside the target file, named by the MD5 hex of the file name. For
		// example, docs/a.txt uses docs/<md5 of "a.txt">, so different names in one directory keep
		// separate chunk sets.
		String originalFilename = getOriginalFilename(sessionID);
		String dirPath = getDirPath(sessionID);
		String md5Hex = DigestUtils.md5DigestAsHex(originalFilename.getBytes());
		return getFullPath(PathUtils.appendPath(dirPath, md5Hex));	
	}

	@Override
	public void uploadChunkFile(MultipartFile file, String sessionID, long startOffset, boolean override) {
		String filePath = getChunkFolderPath(sessionID);
		File localFile = new File(filePath, CHUNK_PREFIX + startOffset + CHUNK_SUFFIX);
		if(!localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs(); 
		}
		
		try {
			// With override off, an existing chunk is kept as it is and the upload is skipped, so
			// resending a chunk that is already stored changes nothing.
			if(override && localFile.exists()) {
				//覆盖
				FileUtils.forceDelete(localFile);
			}
			if(!override && localFile.exists()) {
				//文件已存在，跳过
				return;
			}
			file.transferTo(localFile);
		} catch (Exception e) {
			// A partly written chunk is removed so that a later retry without override does not
			// skip it as already present.
			if(localFile.exists()) {
				//清空文件
				try {
					FileUtils.forceDelete(localFile);
				} catch (IOException e1) {
					throw new FileServiceException("文件删除失败", e1);
				}
			}
			throw new FileServiceException(e);
		}
	}

	@Override
	public TempFile mergeChunkFile(String sessionID, String path) {
		String filePath = getChunkFolderPath(sessionID);
		String distFileName = getOriginalFilename(sessionID);
		File distFile = new File(getFullPath(path), distFileName);
		if(distFile.exists()) {
			//如果文件存在，删除文件
			try {
				FileUtils.forceDelete(distFile);
			} catch (IOException e) {
				throw new FileServiceException(e); 
			}
		}
		// Chunks are ordered by the numeric offset parsed from their names. So chunk-10485760.part
		// follows chunk-5242880.part, even though it sorts first as text.
		List<String> files = Arrays.stream(new File(filePath).listFiles())
				.sorted((f1, f2) -> {
					return Long.compare(Long.parseLong(f1.getName().substring(CHUNK_PREFIX.length(), f1.getName().indexOf(CHUNK_SUFFIX))), 
							Long.parseLong(f2.getName().substring(CHUNK_PREFIX.length(), f2.getName().indexOf(CHUNK_SUFFIX))));})
				.map(File::getPath).collect(Collectors.toList());
		
		FileUnifier unifier = new FileUnifier(files.toArray(new String[0]), distFile.getPath());
		try {
			unifier.start();
			// Polls every 200 ms until the unifier is no longer busy, so the merge completes
			// before the method returns. An interrupt during the sleep is wrapped like any other
			// failure.
			while(unifier.isBusy()) {
				Thread.sleep(200);
			}
		} catch (Exception e) {
			throw new FileServiceException("文件合并失败", e);
		}		
		return getTempFile(PathUtils.appendPath(path, distFileName));
	}

	@Override
	public TempFile mergeChunkFileThread(String sessionID, String path) {
		// Runs the same merge steps as mergeChunkFile and then also caches the result.
		String filePath = getChunkFolderPath(sessionID);
		String distFileName = getOriginalFilename(sessionID);
		File distFile = new File(getFullPath(path), distFileName);
		if(distFile.exists()) {
			//如果文件存在，删除文件
			try {
				FileUtils.forceDelete(distFile);
			} catch (IOException e) {
				throw new FileServiceException(e); 
			}
		}
		List<String> files = Arrays.stream(new File(filePath).listFiles())
				.sorted((f1, f2) -> {
					return Long.compare(Long.parseLong(f1.getName().substring(CHUNK_PREFIX.length(), f1.getName().indexOf(CHUNK_SUFFIX))), 
							Long.parseLong(f2.getName().substring(CHUNK_PREFIX.length(), f2.getName().indexOf(CHUNK_SUFFIX))));})
				.map(File::getPath).collect(Collectors.toList());
		
		FileUnifier unifier = new FileUnifier(files.toArray(new String[0]), distFile.getPath());
		try {
			unifier.start();
			while(unifier.isBusy()) {
				Thread.sleep(200);
			}
		} catch (Exception e) {
			throw new FileServiceException("文件合并失败", e);
		}		
		TempFile tempFile = getTempFile(PathUtils.appendPath(path, distFileName));
		try {
			// Stores the merged file's metadata as JSON under the session ID. A serialization
			// error is only printed, and the file is still returned.
			CacheHelper.put(sessionID, new ObjectMapper().writeValueAsString(tempFile));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return tempFile;
	}

	@Override
	public String uploadFile(MultipartFile file, String path, boolean override) {
		// The target is path plus the client's original file name. The returned session ID encodes
		// that relative path, even when an existing file is kept.
		String filePath = PathUtils.appendPath(path, file.getOriginalFilename());
		String sessionID = getSessionID(filePath);
		File localFile = getFile(filePath);
		if(!localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs(); 
		}
		try {
			if(override && localFile.exists()) {
				//覆盖
				FileUtils.forceDelete(localFile);
			}
			if(!override && localFile.exists()) {
				//文件已存在，跳过
				return sessionID;
			}
			file.transferTo(localFile);
			return sessionID;
		} catch (Exception e) {
			throw new FileServiceException(e);
		}
	}

	@Override
	public File getFile(String filePath) {
		return new File(getFullPath(filePath));
	}

	@Override
	public void deleteFile(String filePath) {
		// A missing file is not an error, and nothing is deleted.
		File file = Paths.get(getFullPath(filePath)).toFile();
		if(file.exists()) {
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				throw new FileServiceException("文件删除失败", e);
			}
		}
	}
	
	@Override
	public boolean isExisted(String filePath) {
		return Paths.get(getFullPath(filePath)).toFile().exists();
	}

	@Override
	public Map<String, Object> doCommand(String filePath, String command, String... params) {
		// The command runs against the file resolved under the temp root.
		return TempFileCommandFactory.doCommand(getFile(filePath), command, params);
	}
}
