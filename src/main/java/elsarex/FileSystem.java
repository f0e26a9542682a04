package elsarex;

import java.io.IOException;

/**
 * Storage backend used for listing, reading, writing and space queries.
 */
public abstract class FileSystem {
	/**
	 * Non-final, so any class can reassign these kind codes.
	 */
	public static int KIND_LRC = 1;
	public static int KIND_LRD = 2;

	public abstract String[] listFiles(String path);

	public abstract String[] listEntries(String path, String pattern, boolean includeHidden);

	public abstract boolean isDirectory(String path);

	public abstract boolean renameFile(String path, String newName);

	public abstract boolean copyFile(String path, String destination);

	public abstract boolean exists2(String path);

	public abstract boolean moveFile(String path, String destination);

	public abstract boolean canRead(String path);

	public abstract boolean canWrite(String path);

	public abstract FileInfo getEntry(String path) throws IOException;

	public abstract boolean saveEntry(FileInfo entry, String path, boolean includeHidden, boolean textMode, boolean overwrite) throws IOException;

	public abstract int writeBytes(String path, byte[] data, int offset, int length) throws IOException;

	public abstract byte[] readBytes(String path);

	public abstract int readBytesInto(String path, byte[] buffer, int maxLength, int offset) throws IOException;

	public abstract int appendBytes(String path, byte[] data, int offset, int length);

	public abstract boolean seekFile(String path, int position, int whence) throws IOException;

	public abstract long getSpaceFree(String path, int reserveBlocks, boolean includeDirectories) throws IOException;

	public abstract void flush() throws IOException;

	public abstract String[] listRoots();

	public abstract String getRootPath();
}
