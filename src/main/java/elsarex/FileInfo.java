/*
 * An immutable holder for one entry's properties. All fields are set once in the constructor and
 * only read through the getters afterwards.
 */
package elsarex;

/**
 * One file or folder's properties as FileManager.getEntry reads them (name ends "/" for folders).
 */
public class FileInfo {
	private String path;
	private String name;
	private boolean isDirectory;
	private long size;
	private long lastModified;
	private boolean readable;
	private boolean writable;
	private boolean hidden;
	private long totalSpace;
	private long usedSpace;

	public FileInfo(String path, String name, boolean isDirectory, long size, long lastModified,
			boolean readable, boolean writable, boolean hidden, long totalSpace, long usedSpace) {
		this.path = path;
		this.name = name;
		this.isDirectory = isDirectory;
		this.size = size;
		this.lastModified = lastModified;
		this.readable = readable;
		this.writable = writable;
		this.hidden = hidden;
		this.totalSpace = totalSpace;
		this.usedSpace = usedSpace;
	}

	public String getPath() { return path; }

	public String getName() { return name; }

	public boolean isDirectory() { return isDirectory; }

	public long getSize() { return size; }

	public long getLastModified() { return lastModified; }

	public boolean isReadable() { return readable; }

	public boolean isWritable() { return writable; }

	public boolean isHidden() { return hidden; }

	public long getTotalSpace() { return totalSpace; }

	public long getUsedSpace() { return usedSpace; }

	/**
	 * Free space is worked out on each call, not stored. For example, total 1000 and used 400 give
	 * 600. No bound is applied, so a used value larger than total gives a negative result.
	 */
	public long getFreeSize() { return totalSpace - usedSpace; }
}
