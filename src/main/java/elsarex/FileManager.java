package elsarex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Wraps JSR-75 file connections. Besides one-shot helpers it keeps a single streaming session
 * keyed by currentPath, either reading or writing, with position tracking the logical offset in
 * that file.
 */
public final class FileManager extends FileSystem {
	private String currentPath = "";

	private FileConnection connection;

	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	private String[] roots = null;

	private int position;

	/**
	 * The first three bytes of the current read session. They let seekFile rewind to 0 after
	 * exactly three bytes were read, without reopening the file.
	 */
	private byte[] header = null;

	private int mode;

	public final String[] listFiles(String dirPath) {
		return listEntries(dirPath, null, false);
	}

	/**
	 * Returns null, never an empty array, when the directory is missing, listing fails or it has
	 * no entries.
	 */
	public final String[] listEntries(String dirPath, String filter,
			boolean includeHidden) {
		FileConnection fileConn = null;
		Enumeration entriesEnum = null;
		String[] entries = null;
		try {
			fileConn = (FileConnection) Connector.open("file:///" + dirPath);
			if ((fileConn != null) && (fileConn.exists())) {
				if (filter == null) {
					entriesEnum = fileConn.list();
				} else {
					entriesEnum = fileConn.list(filter, includeHidden);
				}
			}
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fileConn != null) {
					fileConn.close();
				}
			} catch (IOException ioEX) {
				ioEX.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (entriesEnum != null) {
			Vector vec = new Vector();
			while (entriesEnum.hasMoreElements()) {
				vec.addElement(entriesEnum.nextElement());
			}
			if (vec.size() > 0) {
				entries = new String[vec.size()];
				vec.copyInto(entries);
			}
		}

		return entries;
	}

	// Returns whether the given path exists.
	public final boolean exists(String path) {
		FileConnection fc = null;
		boolean flag = false;
		try {
			fc = (FileConnection) Connector.open("file:///" + path);
			if (fc != null)
				flag = fc.exists();
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
		} finally {
			try {
				if (fc != null)
					fc.close();
			} catch (IOException ioEX) {
				ioEX.printStackTrace();
			}
		}
		return flag;
	}

	private static void copyStream(InputStream is, OutputStream os, int length)
			throws IOException {
		int currentSize = 0;
		int n = 0;
		int rLen = 0;
		byte buff[] = new byte[10240];
		// Stops once at least length bytes were counted, where length is the source size. Both
		// streams are closed here, so callers must not reuse them.
		while (currentSize < length) {
			rLen = is.read(buff);
			rLen += n;
			currentSize += rLen;
			os.write(buff, n, rLen);
			if (currentSize >= length)
				break;
		}
		is.close();
		os.flush();
		os.close();
	}

	// Copies the source file to the target and then deletes the source.
	public final boolean moveFile(String sourcePath, String targetPath) {
		if (sourcePath.equals(targetPath)) {
			return false;
		}
		FileConnection sFC = null;
		FileConnection tFC = null;
		boolean flag = false;
		try {
			sFC = (FileConnection) Connector.open("file:///" + sourcePath);
			tFC = (FileConnection) Connector.open("file:///" + targetPath);
			if (sFC.exists()) {
				// An old target is cut to nothing, as its output stream only writes over it.
				if (!tFC.exists())
					tFC.create();
				else
					tFC.truncate(0);
				int l = (int) sFC.fileSize();
				copyStream(sFC.openInputStream(), tFC.openOutputStream(), l);
				// The source is deleted only after copyStream returned without throwing.
				sFC.delete();
				return true;
			}
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			return false;
		} finally {
			try {
				if (sFC != null)
					sFC.close();
				if (tFC != null)
					tFC.close();
			} catch (IOException ioEX) {
				ioEX.printStackTrace();
			}
		}
		return flag;
	}

	// Copies the source file to the target, keeping the source.
	public final boolean copyFile(String sourcePath, String targetPath) {
		if (sourcePath.equals(targetPath)) {
			return false;
		}
		FileConnection sFC = null;
		FileConnection tFC = null;
		boolean flag = false;
		try {
			sFC = (FileConnection) Connector.open("file:///" + sourcePath);
			tFC = (FileConnection) Connector.open("file:///" + targetPath);
			if (sFC.exists()) {
				// An old target is cut to nothing, as its output stream only writes over it.
				if (!tFC.exists())
					tFC.create();
				else
					tFC.truncate(0);
				int l = (int) sFC.fileSize();
				copyStream(sFC.openInputStream(), tFC.openOutputStream(), l);
				return true;
			}
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			return false;
		} finally {
			try {
				if (sFC != null)
					sFC.close();
				if (tFC != null)
					tFC.close();
			} catch (IOException ioEX) {
				ioEX.printStackTrace();
			}
		}
		return flag;
	}

	public final boolean createFile(String fileName) {
		boolean flag = true;
		Connection connection = null;
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///"
					+ fileName);
			connection = fc;
			fc.create();
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			return false;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (IOException ioEX) {
			}
		}
		return flag;
	}

	// Renames the entry to the last path segment of newName.
	public final boolean renameFile(String pathName, String newName) {
		boolean flag = true;
		FileConnection fileConn = null;
		try {
			fileConn = (FileConnection) Connector.open("file:///" + pathName);
			// The trailing slash is stripped so lastIndexOf finds the entry name, e.g. "a/b/c/"
			// gives "c". rename takes a bare name, so the entry stays in its directory.
			if (newName.endsWith("/")) {
				newName = newName.substring(0, newName.length() - 1);
			}
			newName = newName.substring(newName.lastIndexOf('/') + 1);
			fileConn.rename(newName);
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			return false;
		} finally {
			try {
				if (fileConn != null)
					fileConn.close();
			} catch (IOException ioEX) {
			}
		}
		return flag;
	}

	// Creates the directory if it does not exist yet.
	public final boolean createDirectory(String dirPath) {
		boolean flag = true;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + dirPath);
			if (!fc.exists())
				fc.mkdir();
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			return false;
		} finally {
			try {
				if (fc != null)
					fc.close();
			} catch (IOException ioEX) {
			}
		}
		return flag;
	}

	// Deletes the given file.
	public final boolean deleteFile(String fileName) {
		boolean flag = true;
		Connection connection = null;
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///"
					+ fileName);
			connection = fc;
			fc.delete();
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ioEX) {
			}
		}
		return flag;
	}

	// Reads from the open input stream; the first three bytes are cached so a
	// rewind to the start can replay them.
	public final int read(String path, byte[] toBuf, int offset,
			int byteNum) throws IOException {
		int byteRead = 0;
		// Switching files or starting without a stream closes the previous session first. If it
		// was writing, close also truncates it.
		if ((!path.equals(currentPath)) || (inputStream == null)) {
			try {
				close();
			} catch (Exception error) {
			}
			try {
				open(path, FileSystem.MODE_READ, false);
			} catch (Exception error) {
				return byteRead;
			}
		}
		// Once the header is cached, the stream is already past those bytes, so below offset 3 they
		// come from the cache. For byteNum 10 at offset 0 that is 3 cached bytes plus up to 7 from
		// the stream; at offset 1 it is 2 cached bytes plus up to 8.
		if (position == 0 || (position < 3 && header != null)) {
			if (header == null) {
				byteRead = inputStream.read(toBuf, offset, byteNum);
				// The header is cached only when the first read returns at least three bytes.
				if (byteRead >= 3) {
					header = new byte[3];
					System.arraycopy(toBuf, offset, header, 0, 3);
				}
			} else {
				if (byteNum <= 3 - position) {
					System.arraycopy(header, position, toBuf, offset, byteNum);
					byteRead = byteNum;
				} else {
					System.arraycopy(header, position, toBuf, offset, 3 - position);
					byteRead = 3 - position;
					byteRead += inputStream.read(toBuf, offset + byteRead, byteNum - byteRead);
				}
			}
		} else {
			byteRead = inputStream.read(toBuf, offset, byteNum);
		}

		// This counts replayed header bytes too, so position stays the logical offset.
		position += byteRead;

		return byteRead;
	}

	public final byte[] readBytes(String fileName) {
		FileConnection fileConn = null;
		InputStream inputStream = null;
		byte[] buff = null;
		try {
			fileConn = (FileConnection) Connector.open("file:///" + fileName);
			if (!fileConn.exists() || fileConn == null)
				return null;
			int length = (int) fileConn.fileSize();
			inputStream = fileConn.openInputStream();
			if (length < 0 || inputStream == null)
				return null;
			buff = new byte[length];

			int index = 0;
			while (index < length) {
				// Reads in chunks of at most 10240 bytes, e.g. 25000 bytes as 10240, 10240 and
				// 4520.
				if (buff.length - index < 10240) {
					index += inputStream.read(buff, index, buff.length - index);
				} else {
					index += inputStream.read(buff, index, 10240);
				}
			}
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			buff = null;
			return buff;
		} catch (RuntimeException e) {
			e.printStackTrace();
			buff = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			buff = null;
		} finally {
			try {
				if (fileConn != null)
					fileConn.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ioEX) {
				ioEX.printStackTrace();
			}
		}
		return buff;
	}

	// Writes to the open output stream.
	public final int write(String path, byte[] fromBuf, int offset,
			int byteNum) throws IOException {
		if ((!path.equals(currentPath)) || (outputStream == null)) {
			try {
				close();
			} catch (Exception error) {
			}
			try {
				open(path, FileSystem.MODE_WRITE, false);
			} catch (Exception error) {
				return 0;
			}
		}
		if (outputStream != null) {
			outputStream.write(fromBuf, offset, byteNum);
		}

		// Counts bytes written so close can truncate the file to that length.
		position += byteNum;

		return byteNum;
	}

	// Writes the bytes as the whole file content and truncates the file to that length.
	public final int writeBytes(String path, byte[] bytes, int offset,
			int byteNum) {
		FileConnection fileConn = null;
		OutputStream outputStream = null;
		try {
			fileConn = (FileConnection) Connector.open("file:///" + path);
			if (fileConn != null) {
				if (!fileConn.exists())
					fileConn.create();
				outputStream = fileConn.openOutputStream();
				if (outputStream != null && bytes != null && offset >= 0
						&& offset + byteNum <= bytes.length) {
					outputStream.write(bytes, offset, byteNum);
					outputStream.close();
				}
				// Truncating to byteNum drops any older content beyond the newly written bytes.
				fileConn.truncate(byteNum);
				fileConn.close();
			} else {
				return -1;
			}
		} catch (IOException ioEX) {
			ioEX.printStackTrace();
			return -2;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return -3;
		} finally {
			try {
				if (fileConn != null) {
					fileConn.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ioEX) {

			}
		}
		return byteNum;
	}

	public final boolean seekFile(String path, int from, int offset)
			throws IOException {
		// Cheap rewind: after reading exactly the three header bytes, resetting position makes
		// read replay them from the cache.
		if (path.equals(currentPath) && position == 3 && offset == 0
				&& header != null) {
			position = 0;
		} else {
			// A backward seek or a different file reopens through open, which resets
			// position to 0. The stream then skips forward from there.
			if ((!path.equals(currentPath)) || (position > offset)) {
				try {
					close();
				} catch (Exception error) {
				}
				try {
					open(path, FileSystem.MODE_READ, false);
				} catch (Exception error) {
					return false;
				}
			}
			if (offset > position) {
				// After the cheap rewind the stream stands at offset 3, so the cached header bytes
				// are stepped over without skipping.
				if (header != null && position < 3) {
					position = offset < 3 ? offset : 3;
				}
				// skip may skip fewer bytes than asked, so position adds the actual count.
				position += inputStream.skip(offset - position);
			}
		}
		return true;
	}

	// Opens the file for reading or writing depending on status; returns the
	// file size if requested, or -1 for an unknown status.
	public final long open(String path, int status, boolean withSize)
			throws IOException {
		long fileSize = 0;
		FileConnection fileConn = null;
		fileConn = (FileConnection) Connector.open("file:///" + path);

		if (fileConn == null) {
			return -1;
		}
		// Only write sessions create a missing file.
		if ((status == FileSystem.MODE_WRITE) && (!fileConn.exists())) {
			fileConn.create();
		}
		if (withSize) {
			fileSize = fileConn.fileSize();
		}

		if (status == FileSystem.MODE_READ) {
			inputStream = fileConn.openInputStream();
		} else if (status == FileSystem.MODE_WRITE) {
			outputStream = fileConn.openOutputStream();
		} else {
			fileSize = -1;
		}
		mode = status;
		// The previous connection is not closed here; callers close before calling this.
		connection = fileConn;
		currentPath = path;
		position = 0;
		// Clearing header keeps another file's cached bytes from being replayed.
		header = null;
		return fileSize;
	}

	public final void close() throws IOException {
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}

		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}

		if (connection != null) {
			if ((mode == FileSystem.MODE_WRITE) && (position >= 0)) {

				// Cuts off old content past the bytes written in this session.
				connection.truncate(position);
			}
			connection.close();
			connection = null;
		}
	}

	public final FileInfo getEntry(String pathName) throws IOException {
		boolean isFolder = false;
		boolean readable = false;
		boolean writable = false;
		boolean hidden = false;
		long totalSpace = 0;
		long usedSpace = 0;
		String path = null;
		String name = null;
		long size = 0;
		long lastModified = 0;

		FileInfo fileInfo = null;
		FileConnection fileConn = null;
		fileConn = (FileConnection) Connector.open("file:///" + pathName);
		if (!fileConn.exists())
			return null;

		path = fileConn.getPath();
		if (fileConn.isDirectory()) {
			isFolder = true;
			name = fileConn.getName();
			// Passing true includes subdirectory contents in the size.
			size = fileConn.directorySize(true);
		} else {
			isFolder = false;
			name = fileConn.getName();
			size = fileConn.fileSize();
		}

		lastModified = fileConn.lastModified();
		readable = fileConn.canRead();
		writable = fileConn.canWrite();
		hidden = fileConn.isHidden();
		totalSpace = fileConn.totalSize();
		usedSpace = fileConn.usedSize();
		fileConn.close();
		fileInfo = new FileInfo(path, name, isFolder, size, lastModified,
				readable, writable, hidden, totalSpace, usedSpace);
		return fileInfo;
	}

	public final boolean saveEntry(FileInfo item, String newName,
			boolean setReadable, boolean setWritable, boolean setHidden)
			throws IOException {
		String folderPath = item.getPath();
		String oldName = item.getName();
		FileConnection fileConn = (FileConnection) Connector.open("file:///"
				+ folderPath + oldName);
		// A directory name ends in "/". It is stripped so that an unchanged name matches newName
		// and the rename is skipped.
		if (oldName.endsWith("/")) {
			oldName = oldName.substring(0, oldName.length() - 1);
		}
		if (!oldName.equals(newName)) {
			fileConn.rename(newName);
		}
		fileConn.setReadable(setReadable);
		fileConn.setWritable(setWritable);
		fileConn.setHidden(setHidden);
		fileConn.close();
		return true;
	}

	public final String[] listRoots() {
		// Roots are read once and cached, so roots mounted later are not listed.
		if (roots == null) {
			Enumeration rootList = FileSystemRegistry.listRoots();
			Vector vec = new Vector();
			while (rootList.hasMoreElements()) {
				vec.addElement(rootList.nextElement());
			}
			roots = new String[vec.size()];
			for (int i = 0; i < vec.size(); i++) {
				roots[i] = (String) vec.elementAt(i);
			}
		}

		return roots;
	}

	public final String getRootPath() {
		// Throws if the device reports no roots.
		return listRoots()[0];
	}
}
