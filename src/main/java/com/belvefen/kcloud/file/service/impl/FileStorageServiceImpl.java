/*
 * Stores files and their metadata. Writes check an optional permission hook, record the metadata
 * through the DAO, then hand the bytes to the first FileDepository whose supports() accepts the
 * file. If a FileReprocess bean accepts an upload, a derived file is stored in the same folder,
 * named by wrapping the stored name with that processor's prefix and suffix. Later reads and
 * deletes find that derived file again by listing the folder. Stored names follow the configured
 * name rule, and folders are the caller's path plus the group ID. Zip download bundles a whole
 * group into a temporary archive and streams it to the servlet response.
 */
package com.belvefen.kcloud.file.service.impl;

import com.belvefen.kcloud.core.utils.PathUtils;
import com.belvefen.kcloud.core.utils.SpringBeanUtils;
import com.belvefen.kcloud.file.FileStorageProperties;
import com.belvefen.kcloud.file.dao.FileStorageDao;
import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.exception.NoPermissionException;
import com.belvefen.kcloud.file.exception.UnsupportedDepositoryException;
import com.belvefen.kcloud.file.service.CheckPermission;
import com.belvefen.kcloud.file.service.FileDepository;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.FileInfoQuery;
import com.belvefen.kcloud.file.service.FileReprocess;
import com.belvefen.kcloud.file.service.FileStorageService;
import com.belvefen.kcloud.file.service.FileWriter;
import com.belvefen.kcloud.file.service.impl.writer.FileWriterImpl;
import com.belvefen.kcloud.file.service.impl.writer.FolderWriterImpl;
import com.belvefen.kcloud.file.utils.FileUtils;
import com.belvefen.kcloud.file.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.FileCopyUtils;

@Service
public class FileStorageServiceImpl implements FileStorageService {
	Log logger = LogFactory.getLog(getClass());
	@Autowired
	private FileStorageDao fileStorageDao;

	/**
	 * Order matters: getFileDepository returns the first entry whose supports() is true, so an
	 * earlier, broader depository hides later ones.
	 */
	@Autowired //注入spring容器中的所有FileDepository实现类
	private List<FileDepository> storages;

	/**
	 * Optional; when no bean exists every read and write check below is skipped.
	 */
	@Autowired(required = false)
	private CheckPermission checkPermission;

	/**
	 * Stays null when no FileReprocess beans exist, which is why each lookup guards against null
	 * before iterating.
	 */
	@Autowired(required = false)
	private List<FileReprocess> reprocess;

	@Autowired
	private FileStorageProperties fileStorageProperties;

	@Override
	@Transactional
	public String addFile(String serviceCode, FileInfo fileInfo, InputStream in) {

        // 写权限验证
        if (checkPermission != null && !checkPermission.canWrite(serviceCode, fileInfo)) {
            // Thrown before anything is touched, so a denied upload leaves neither a record nor
            // stored bytes.
            throw new NoPermissionException(serviceCode);
        }

        if(fileInfo.getGroupID() == null) {
        	fileInfo.setGroupID(UUID.randomUUID().toString());//如果没有文件分组ID，则生成一个
        }
        fileInfo.setCreateDate(new Date()); //上传时间
        
        // 插入文件信息
        String filePath =fileInfo.getPath();
        filePath = filePath == null?"/":filePath;
        // Files sharing a group ID therefore share one storage folder under the caller's path, and
        // the stored record keeps this combined path.
        filePath =PathUtils.appendPath(filePath, fileInfo.getGroupID());//把filepath组装为 /路径/groupid
        fileInfo.setPath(filePath);
        
        // 将 fileInfo添加到数据表，权限验证通过才能入库
        fileStorageDao.addFile(fileInfo);

        // 保存文件
        saveFile(fileInfo, in, false); 

        // saveFile builds the stored name from the file ID, so the DAO insert must run before it;
        // the ID returned is whatever fileInfo holds after that insert.
        return fileInfo.getFileID();
        
	}

	@Override
	public void updateFileStream(String serviceCode, FileInfo fileInfo, InputStream in) {

        // 写权限验证
        if (checkPermission != null && !checkPermission.canWrite(serviceCode, fileInfo)) {
            throw new NoPermissionException(serviceCode);
        }

        // 更新文件信息
        fileStorageDao.updateFile(fileInfo);

        // Re-read so saveFile uses the persisted path, ID and suffix rather than whatever the
        // caller's object carried; override=true replaces the existing bytes.
        fileInfo = fileStorageDao.getFile(fileInfo.getFileID());//重新获取更新后的文件信息

        // 保存文件
        saveFile(fileInfo, in, true);
	}

	@Override
	public void updateFileName(String serviceCode, String fileID, String fileName) {
        FileInfo fileInfo = fileStorageDao.getFile(fileID); //根据文件ID获取文件信息

        // 写权限验证
        if (checkPermission != null && !checkPermission.canWrite(serviceCode, fileInfo)) {
            throw new NoPermissionException(serviceCode);
        }

        // Only the display name changes; the stored object name comes from the ID and suffix, so
        // no bytes move.
        fileInfo.setName(fileName);
        fileStorageDao.updateFile(fileInfo);
	}

	/**
	 * 根据文件ID删除文件和文件数据表记录
	 */
	@Override
	public void deleteFiles(String serviceCode, String[] ids) {
		// 写权限验证：全部通过后才删除，任一不通过则不删除任何文件
		for (String fileID : ids) {
            // Every ID is checked before anything is deleted, so one denied ID aborts the whole
            // batch with nothing removed.
            if (checkPermission != null && !checkPermission.canWrite(serviceCode, fileStorageDao.getFile(fileID))) {
                throw new NoPermissionException(serviceCode);
            }
		}
		for (String fileID : ids) { 
            FileInfo fileInfo = fileStorageDao.getFile(fileID);

            // IDs with no record are skipped here but still passed to the DAO delete below.
            if (fileInfo != null) {
                String fileName = finalFileName(fileInfo);//拼接文件名【id、id+扩展名】
                // 删除原文件
                FileDepository depository = getFileDepository(fileInfo);
                
                // The stored name is rebuilt from the current name rule, so changing that rule
                // after upload makes this target a different object name.
                depository.delete(fileName, fileInfo.getPath());
                
                // 删除处理过的文件
                FileReprocess reproc = getStoredReprocess(depository, fileInfo, fileName);
                if (reproc != null) {
                	depository.delete(getReprocessFileName(fileName, reproc.prefix(), reproc.suffix()), fileInfo.getPath());
                }
            }
		}
		// 删除文件信息
		fileStorageDao.deleteFiles(ids);
	}

	@Override
	public FileInfo getFile(String serviceCode,String fileID) {
        FileInfo fileInfo = fileStorageDao.getFile(fileID);

        // 读权限验证
        if (checkPermission != null && !checkPermission.canRead(serviceCode, fileInfo)) {
            throw new NoPermissionException(serviceCode);
        }
		return fileInfo;
	}
	@Override
	public  List<FileInfo> getFileByGroupID(String serviceCode,String groupID) {
		   List<FileInfo> files= fileStorageDao.getFilesByGroupID(groupID);
			for (FileInfo fileInfo : files) {
		        // 读权限验证
		        if (checkPermission != null && !checkPermission.canRead(serviceCode, fileInfo)) {
		            throw new NoPermissionException(serviceCode);
		        }
			}
		  return files;
	}

	@Override
	public InputStream getFileStream(String serviceCode, String fileID) {
		// Defaults to the original bytes, never the reprocessed copy.
		return getFileStream(serviceCode, fileID, true);
	}

	@Override
	public InputStream getFileStream(String serviceCode, String fileID, boolean origin) {
        // 获取文件存储信息
        
        FileInfo fileInfo = fileStorageDao.getFile(fileID);
        if (fileInfo == null) {
            // A missing record yields null rather than an exception; callers must check for it.
            return null;
        }

        // 读权限验证
        if (checkPermission != null && !checkPermission.canRead(serviceCode, fileInfo)) {
            throw new NoPermissionException(serviceCode);
        }

        // 获取文件存储
        FileDepository depository = getFileDepository(fileInfo);
        String fileName = finalFileName(fileInfo);
        
        // 判断是否获取处理过的文件
        if (!origin) {
            FileReprocess reproc = getStoredReprocess(depository, fileInfo, fileName);
            // When no derived file exists, the original is returned silently even though origin
            // was false.
            if (reproc != null) {
                fileName = getReprocessFileName(fileName, reproc.prefix(), reproc.suffix());
            }
        }

        // 下载文件
        InputStream in = null;
        try {
            in = depository.read(fileName, fileInfo.getPath());
            
        } catch (FileNotFoundException e) {
            // Only a missing object is translated; other failures from the depository propagate
            // unchanged.
            throw new FileServiceException("文件不存在：" + fileInfo.getName(), e);
        }
		return in;
	}
	@Override
	public InputStream getFileStream(String serviceCode, String fileID, boolean origin,long startByte,long length) {
        // 获取文件存储信息
        
        FileInfo fileInfo = fileStorageDao.getFile(fileID);
        if (fileInfo == null) {
            return null;
        }

        // 读权限验证
        if (checkPermission != null && !checkPermission.canRead(serviceCode, fileInfo)) {
            throw new NoPermissionException(serviceCode);
        }

        // 获取文件存储
        FileDepository depository = getFileDepository(fileInfo);
        String fileName = finalFileName(fileInfo);
        
        // 判断是否获取处理过的文件
        if (!origin) {
            FileReprocess reproc = getStoredReprocess(depository, fileInfo, fileName);
            if (reproc != null) {
                fileName = getReprocessFileName(fileName, reproc.prefix(), reproc.suffix());
            }
        }

        // 下载文件
        InputStream in = null;
        try {
            in = depository.read(fileName, fileInfo.getPath(),startByte,length);
            
        } catch (FileNotFoundException e) {
            throw new FileServiceException("文件不存在：" + fileInfo.getName(), e);
        }
		return in;
	}

	/**
	 * Serves both add and update; override tells the depository whether an existing object may be
	 * replaced.
	 */
	private void saveFile(FileInfo fileInfo, InputStream in, boolean override) {
		
        String saveName = finalFileName(fileInfo);//保存的文件名
        FileDepository depository = getFileDepository(fileInfo);
        FileReprocess reproc = getReprocess(fileInfo);
        
        // The input stream can be consumed only once, but both the original write and the
        // reprocessor need the bytes, so it is spooled to a temp file first.
        File fileCopy = null;//临时文件副本
        try {
            try {
                // 复制一份文件流
            	fileCopy = File.createTempFile("kcloud", ".copy");
            	// Spring's FileCopyUtils.copy closes both streams, so the caller's input stream is
            	// finished after this call.
            	FileCopyUtils.copy(in, new FileOutputStream(fileCopy));
       
                depository.write(finalFileName(fileInfo), fileInfo.getPath(), new FileInputStream(fileCopy), override);
            } catch (IOException e) { 
                throw new FileServiceException("创建再加工文件副本时出现IO错误。", e);
            }
       
            // 进行文件再加工
            if (reproc != null) {
        	
            	FileInputStream fileCopyStream = null;
                try {
                	fileCopyStream = new FileInputStream(fileCopy);// 读取临时副本
           
                	// doProcess may return a single file or a directory; getFileWriter picks the
                	// matching writer.
                	File reProcessFile = reproc.doProcess(fileCopyStream, fileInfo);
                	// The name derives from saveName, the same stored name that reads and deletes
                	// later rebuild when they look for the derived file.
                	String newName =getReprocessFileName(saveName, reproc.prefix(), reproc.suffix());//再加工文件名
            	
                	getFileWriter(reProcessFile).with(depository).write(newName, fileInfo.getPath(), reProcessFile, override); 
                } catch (IOException e) {
                    throw new FileServiceException("对文件进行再加工时出现IO错误", e);
                } finally {
                    close(fileCopyStream);// 释放副本流
                }
            }
        } finally {
            //删除临时文件，出错时也删除
            if(fileCopy != null && fileCopy.exists()) {
            	try {
				    Files.delete(Paths.get(fileCopy.getPath()));
			    } catch (IOException e) {
				    
			    }
            }
        }

	}

	private void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Example: "abc.jpg" with prefix "s_" and suffix "_m" gives "s_abc_m.jpg"; "abc" gives
	 * "s_abc_m". The suffix goes before the last dot, so "a.b.c" keeps ".c". A processor with both
	 * values null makes this throw, and getStoredReprocess calls it for every processor.
	 */
	private String getReprocessFileName(String fileName, String prefix, String suffix) {
		if (prefix == null && suffix == null) {
			throw new IllegalArgumentException("prefix and suffix can not be null in FileReprocess");
		}

		prefix = prefix == null ? "" : prefix;
		suffix = suffix == null ? "" : suffix;

		StringBuilder newNameBuilder = new StringBuilder();
		newNameBuilder.append(prefix);
		int extNameIndex = fileName.lastIndexOf('.');
		if (extNameIndex >= 0) {
			newNameBuilder.append(fileName.substring(0, extNameIndex));
			newNameBuilder.append(suffix);
			newNameBuilder.append(fileName.substring(extNameIndex));
		} else {
			newNameBuilder.append(fileName);
			newNameBuilder.append(suffix);
		}
		return newNameBuilder.toString();
	}
    /**
     * Throws UnsupportedDepositoryException when no depository accepts the file, so callers never
     * receive null.
     */
    protected FileDepository getFileDepository(FileInfo fileInfo) {
        for (FileDepository depository : storages) {
            if (depository.supports(fileInfo)) {
                return depository;
            }
        }
        throw new UnsupportedDepositoryException(fileInfo.getName());
    }

    /**
     * Used only at upload time; the first accepting processor wins, and null means no derived file
     * is made.
     */
    private FileReprocess getReprocess(FileInfo fileInfo) {
        if (reprocess != null) {
            for (FileReprocess fileReprocess : reprocess) {
                if (fileReprocess.supports(fileInfo)) {
                    return fileReprocess;
                }
            }
        }
        return null;
    }
    /**
     * 已存有处理文件的再加工处理器：按处理器的命名在仓库中查找（读取、删除时没有上传时的请求参数）
     */
    private FileReprocess getStoredReprocess(FileDepository depository, FileInfo fileInfo, String fileName) {
        // A null listing means no derived file is assumed to exist.
        String[] names = depository.listFileName(fileInfo.getPath());
        if (reprocess != null && names != null) {
            for (FileReprocess fileReprocess : reprocess) {
                // The first processor whose derived name is present wins; two processors with
                // identical prefix and suffix cannot be told apart.
                if (Arrays.asList(names).contains(getReprocessFileName(fileName, fileReprocess.prefix(), fileReprocess.suffix()))) {
                    return fileReprocess;
                }
            }
        }
        return null;
    }
/**
 * 根据命名规则生成存储文件名
 * @param fileInfo
 * @return
 */
	private String finalFileName(FileInfo fileInfo) {
		
		String fileExtension= fileInfo.getSuffix(); //扩展名
		String idNameSuffix = "".equals(fileExtension) ? "" :  "."+ fileExtension;
        String fileName ="";
        // Example with ID "f1" and suffix "png": "id" gives "f1", "id-with-suffix" gives "f1.png",
        // and an empty suffix gives plain "f1". Unknown rules fall back to the bare ID.
        switch (fileStorageProperties.getNameRule()) {
		case "id":
			fileName =fileInfo.getFileID();
			break;
		case "id-with-suffix":
			fileName= fileInfo.getFileID()+ idNameSuffix;// 文件ID + 扩展名
			break;
		default :
			fileName= fileInfo.getFileID();// 默认
			break;
		}
		return fileName;
	}
	/**
	 * 获取写文件工具 
	 * @param file
	 * @return
	 */
	private FileWriter getFileWriter(File file) {
		
		// Beans are fetched from the Spring context on every call rather than injected.
		if(file.isDirectory()) {
			// 多个文件
			return	SpringBeanUtils.getBean(FolderWriterImpl.class);
		}else {
			//单个文件
			return SpringBeanUtils.getBean(FileWriterImpl.class);
		}
	}

	@Override
	public List<FileInfo> listFiles(FileInfoQuery query) {
		List<FileInfo> files = fileStorageDao.listFiles(query);
		// The total count is written back onto the query so the caller can page, independently of
		// the returned slice.
		query.setCount(fileStorageDao.countFiles(query));

		// The read check runs only when a search service code is given, and one unreadable file
		// fails the whole listing.
		if (query.getSearchServiceCode() != null && !"".equals(query.getSearchServiceCode())) {
			for (FileInfo fileInfo : files) {
				// 读权限验证
				if (checkPermission != null && !checkPermission.canRead(query.getSearchServiceCode(), fileInfo)) {
					throw new NoPermissionException(query.getSearchServiceCode());
				}
			}
		}

		return files;
	}

	@Override
	public void downloadZipFile(HttpServletRequest request, HttpServletResponse response, String groupID,String tmpFileName) throws IOException {
		

		List<FileInfo> files = fileStorageDao.getFilesByGroupID(groupID);
		for (FileInfo fileInfo : files) {
			// 读权限验证
			if (checkPermission != null && !checkPermission.canRead(null, fileInfo)) {
				throw new NoPermissionException(groupID);
			}
		}

		if(tmpFileName != null && !tmpFileName.isEmpty()) {
			// Example: "report" becomes "report.zip"; null or empty uses the fixed default name.
			tmpFileName  = tmpFileName+".zip";
		}else {
			tmpFileName ="multpic.zip";
		}
		
		byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
		String strZipPath = File.createTempFile("kcloud", ".zip").getPath();//打包
		ZipOutputStream out = null;
		try {
			 out = new ZipOutputStream(new FileOutputStream(strZipPath));
			 //设置编码，须在写入第一个文件之前
			 out.setEncoding("GBK");
			 
			List<String> names = new ArrayList<>();
			
			for (int i = 0; i < files.size(); i++) {
				FileInfo fileInfo = files.get(i);
				FileDepository depository = getFileDepository(fileInfo);
			        String fileName = finalFileName(fileInfo);//拼接文件名【id、id+扩展名】
			        
			       InputStream fis =  depository.read(fileName, fileInfo.getPath());
			       
			       // Entry names use the display name plus suffix, not the stored object name.
			       String name =  fileInfo.getName()+"."+ fileInfo.getSuffix();
			       
			       names.add(name);
			       
			       // names holds the unmodified names, so the count reflects how many earlier
			       // files share this one. Example: three files "a"/"png" become "a.png",
			       // "a(1).png" and "a(2).png".
			       int frequency = Collections.frequency(names, name);
			       
			       // 重名文件加序号
			       if(frequency>1) {
			    	   name = fileInfo.getName()+"("+(frequency-1)+")."+ fileInfo.getSuffix();
			       }
			       

			       try {
			            // 将文件写入zip内，即将文件进行打包  
			            out.putNextEntry(new ZipEntry(name));  

			            // 写入文件的内容  
			            int len = 0;  
			            while ((len = fis.read(buffer)) > 0) {  
			                out.write(buffer, 0, len);  
			            }  
			            out.closeEntry();  
			       } finally {
			            // Each source stream is closed even if writing its entry fails.
			            fis.close();
			       }
			}
			// Closed before sending so the archive's central directory is on disk and complete.
			out.close();
			
			
			 // The temp file path, not the in-memory stream, is what gets downloaded.
			 downFile(request, response, tmpFileName, strZipPath);
			
		} catch (Exception e) {
  			 // Any failure, including response IO errors or a permission-free missing object,
  			 // surfaces with this single message.
  			 throw new FileServiceException("文件不存在", e);  
		}finally {
			if(out != null) {
				out.close();
			}
			//删除服务器临时文件
			File tempZip = new File(strZipPath);
			if(tempZip.exists()) {
				// The temp archive is removed whether or not the download succeeded.
				tempZip.delete();
			}
		}
	}


	/**
	 * 下载文件 方法
	 */
	private void downFile(HttpServletRequest request, HttpServletResponse response,String tmpFileName, String path) throws IOException {
		InputStream ins = null;
		BufferedInputStream bins = null;
		OutputStream outs = null;
		BufferedOutputStream bouts = null;

		try {
			File file = new File(path);
			// If the temp file is gone, nothing is written and no download headers are set.
			if (file.exists()) {
				ins = new FileInputStream(path);
				bins = new BufferedInputStream(ins);
				outs = response.getOutputStream();
				bouts = new BufferedOutputStream(outs);
				response.setContentType("application/x-download");
				// The download name is re-encoded per request so browsers show non-ASCII names
				// correctly.
				response.setHeader("Content-disposition","attachment;filename=" + StringUtils.toUtf8String(request, tmpFileName));
				int bytesRead = 0;
				byte[] buffer = new byte[8192];
				while ((bytesRead = bins.read(buffer, 0, 8192)) != -1) {
					bouts.write(buffer, 0, bytesRead);
				}
			} 

		} finally {
			// Buffered output is flushed before the underlying streams close, otherwise the tail
			// of the archive would be lost.
			if (bouts != null)
				bouts.flush();
			if (ins != null)
				ins.close();
			if (bins != null)
				bins.close();
			if (outs != null)
				outs.close();
			if (bouts != null)
				bouts.close();
		}
	}
}
