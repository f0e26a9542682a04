/*
 * Abstract contract for file storage, addressed by string paths. Listing, copy, move, create,
 * rename and delete report success as a boolean. Entry lookup, saving entry attributes, reading,
 * writing, seeking, opening and closing declare IOException for the caller to handle. close takes
 * no path, so it acts on whatever the implementing class keeps open between open and close.
 */
package elsarex;

import java.io.IOException;

public abstract class FileSystem {
	/**
	 * Non-final, so any class can reassign these mode codes.
	 */
	public static int MODE_READ = 1;
	/**
	 * The values 1 and 2 are separate bits, so together with bitwise or they give 3.
	 */
	public static int MODE_WRITE = 2;

	public abstract String[] listFiles(String path);

	public abstract String[] listEntries(String path, String pattern, boolean includeHidden);

	public abstract boolean exists(String path);

	public abstract boolean copyFile(String source, String target);

	public abstract boolean moveFile(String source, String target);

	public abstract boolean createFile(String path);

	public abstract boolean renameFile(String path, String newName);

	public abstract boolean createDirectory(String path);

	public abstract boolean deleteFile(String path);

	public abstract FileInfo getEntry(String path) throws IOException;

	public abstract boolean saveEntry(FileInfo entry, String newName, boolean readable, boolean writable, boolean hidden) throws IOException;

	public abstract int read(String path, byte[] data, int offset, int length) throws IOException;

	public abstract byte[] readBytes(String path);

	public abstract int write(String path, byte[] data, int offset, int length) throws IOException;

	public abstract int writeBytes(String path, byte[] data, int offset, int length);

	public abstract boolean seekFile(String path, int from, int offset) throws IOException;

	public abstract long open(String path, int mode, boolean withSize) throws IOException;

	public abstract void close() throws IOException;

	public abstract String[] listRoots();

	public abstract String getRootPath();
}
