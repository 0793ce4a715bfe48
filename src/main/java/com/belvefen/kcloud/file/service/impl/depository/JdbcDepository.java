/*
 * Stores files as rows of the FILE_DEPOSITORY table, keyed by FILE_NAME and FILE_PATH, with the
 * bytes in CONTENT and a random UUID in FILE_ID. Every operation runs as a ConnectionCallback
 * through JdbcTemplate.execute, which supplies the connection and turns SQLException into Spring's
 * DataAccessException. Reads first copy CONTENT into a temporary file and return a stream over it.
 * Range reads then have FileSplitter cut the requested bytes into a second temporary file and
 * delete the full copy.
 */
package com.belvefen.kcloud.file.service.impl.depository;

import com.belvefen.kcloud.file.exception.FileServiceException;
import com.belvefen.kcloud.file.service.FileDepository;
import com.belvefen.kcloud.file.service.FileInfo;
import com.belvefen.kcloud.file.service.SelfDelFileInputStream;
import com.belvefen.kcloud.file.utils.FileSplitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;

public class JdbcDepository implements FileDepository {

	@Override
	public boolean supports(FileInfo object) {
		// Accepts every FileInfo.
		return true;
	}

	/**
	 * Filled by Spring injection when the no-argument constructor is used; the DataSource
	 * constructor sets it directly instead.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	public JdbcDepository() {}
	
	public JdbcDepository(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	// inserts a new row, or replaces the content of the existing row with the same name and path
	class FileSaveCallback implements ConnectionCallback<Void> {
		private String fileName;
		private String filePath;
		private InputStream fileStream;

		public FileSaveCallback(String fileName, String filePath, InputStream fileStream) {
			this.fileName = fileName;
			this.filePath = filePath;
			this.fileStream = fileStream;
		}

		@Override
		public Void doInConnection(Connection con) throws SQLException {
			// Stays null when no row matches, which selects the INSERT branch below.
			String fileID = null;
			try (PreparedStatement statement = con
					.prepareStatement("SELECT t.FILE_ID FROM FILE_DEPOSITORY t WHERE t.FILE_NAME = ? AND t.FILE_PATH=?")) {
				statement.setString(1, fileName);
				statement.setString(2, filePath);
				try (ResultSet resultSet = statement.executeQuery()) {
					// If several rows share the name and path, the FILE_ID of the last row
					// returned is used.
					while (resultSet.next()) {
						fileID = resultSet.getString(1);
					}
				}
			}

			if (fileID == null) {
				try (PreparedStatement statement = con.prepareStatement(
						"INSERT INTO FILE_DEPOSITORY (FILE_ID,FILE_NAME,FILE_PATH,CONTENT)VALUES(?,?,?,?)")) {
					// A new random id is generated for each inserted row.
					statement.setString(1, UUID.randomUUID().toString());
					statement.setString(2, fileName);
					statement.setString(3, filePath);
					// Without a length, the driver reads the stream to its end; the stream is not
					// closed here.
					statement.setBinaryStream(4, fileStream);
					statement.executeUpdate();
				}
			} else {
				// Only CONTENT changes; the row keeps its id, name and path.
				try (PreparedStatement statement = con
						.prepareStatement("UPDATE FILE_DEPOSITORY SET CONTENT=? WHERE FILE_ID = ?")) {
					statement.setBinaryStream(1, fileStream);
					statement.setString(2, fileID);
					statement.executeUpdate();
				}
			}
			return null;
		}

	}

	class FileDeleteCallback implements ConnectionCallback<Integer> {
		private String fileName;
		private String path;

		public FileDeleteCallback(String fileName, String path) {
			this.fileName = fileName;
			this.path = path;
		}

		@Override
		public Integer doInConnection(Connection con) throws SQLException {

			// Replaced by executeUpdate's row count, which is 0 when no row matches.
			int result = -1;

			try (PreparedStatement statement = con
					.prepareStatement("DELETE FROM FILE_DEPOSITORY WHERE FILE_NAME=? AND FILE_PATH=?")) {
				statement.setString(1, fileName);
				statement.setString(2, path);
				result = statement.executeUpdate();

			}
			return result;
		}

	}

	// copies the stored content into a temporary file; the file stays empty if no row matches
	class FileFindCallback implements ConnectionCallback<File> {
		private String fileName;
		private String path;

		public FileFindCallback(String fileName, String path) {
			this.fileName = fileName;
			this.path = path;
		}

		@Override
		public File doInConnection(Connection con) throws SQLException {

			File tempFile = null;
			try (PreparedStatement statement = con
					.prepareStatement("SELECT t.CONTENT FROM FILE_DEPOSITORY t WHERE t.FILE_NAME = ? AND t.FILE_PATH=?")) {
				statement.setString(1, fileName);
				statement.setString(2, path);
				try (ResultSet resultSet = statement.executeQuery()) {
					try {
						// The temp file is created before checking for a row, and deleted again
						// when there is none, so a missing file reads as not found.
						tempFile = File.createTempFile("dbfile_", null);
					} catch (IOException ioe) {
						throw new FileServiceException("创建下载用的临时文件时发生IO错误",ioe);
					}
					// Only the first matching row is copied.
					if (resultSet.next()) {

						InputStream binaryStream = resultSet.getBinaryStream(1);
						try {
							// FileCopyUtils.copy closes both the database stream and the file
							// stream when it finishes.
							FileCopyUtils.copy(binaryStream, new FileOutputStream(tempFile));
						} catch (Exception ex) {
							throw new FileServiceException("创建下载用临时文件时发生错误："+ tempFile.getPath() ,ex);
						}
					} else {
						tempFile.delete();
					}
				}
			}

			// Still returns the File object after a delete, so callers must detect absence when
			// opening it.
			return tempFile;
		}
	}



	@Override
	public void write(String fileName, String path, InputStream in,boolean override) {
		// Always inserts or replaces the row through FileSaveCallback.
		jdbcTemplate.execute(new FileSaveCallback(fileName, path, in));
	}

	@Override
	public boolean delete(String fileName, String path) {
		// Returns true whether or not a row was removed; the callback's row count is not used.
		jdbcTemplate.execute(new FileDeleteCallback(fileName, path));
		return true;
	}

	@Override
	public InputStream read(String fileName, String path) {

		File tmpFile = jdbcTemplate.execute(new FileFindCallback(fileName, path));
		
		try {
			// When no row matched, the temp file has been deleted, so opening it throws
			// FileNotFoundException, which is reported as not found.
			return new SelfDelFileInputStream(tmpFile);
		} catch (FileNotFoundException e) {
			throw new FileServiceException("文件不存在，fileName=" + fileName, e);
		}
	}
	
	@Override
	public InputStream read(String fileName, String path, long startByte, long length) {
		File tmpFile = jdbcTemplate.execute(new FileFindCallback(fileName, path));
		
		try {
			// Same prefix and suffix scheme as the disk depository: the base name follows
			// "kcloud", and the extension becomes the suffix.
			File distFile = File.createTempFile("kcloud" + FilenameUtils.getBaseName(fileName),FilenameUtils.getExtension(fileName));
			new FileSplitter(tmpFile.getAbsolutePath(),Files.createTempDirectory("temp").toString(),fileName).splitFile(distFile,startByte,length);
			return new SelfDelFileInputStream(distFile);
		} catch (Exception e) {
			 // A missing row shows up here as a failure in FileSplitter and is reported as not
			 // found.
			 throw new FileServiceException("文件不存在，fileName=" + fileName, e);
		} finally {
			// the full copy is no longer needed once the range is cut from it
			tmpFile.delete();
		}
	}
	
	@Override
	public String[] listFileName(String filePath) {
		// An anonymous callback, since this query is used only here.
		return jdbcTemplate.execute(new ConnectionCallback<String[]>() {

			@Override
			public String[] doInConnection(Connection con) throws SQLException {
				List<String> fileNameList = new ArrayList<>();
				try (PreparedStatement statement = con
						.prepareStatement("SELECT t.FILE_NAME FROM FILE_DEPOSITORY t WHERE t.FILE_PATH=?")) {
					// rows hold their folder without the trailing "/" that media paths end with
					statement.setString(1, StringUtils.trimTrailingCharacter(filePath, '/'));
					try (ResultSet resultSet = statement.executeQuery()) {
						while (resultSet.next()) {
							fileNameList.add(resultSet.getString(1));
						}
					}
				}
				// Returns an empty array, never null, when no rows match the path.
				return fileNameList.toArray(new String[0]);
			}
		});

	}

}
