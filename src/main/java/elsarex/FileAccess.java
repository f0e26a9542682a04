/*
 * Static helpers that route all file work through one FileSystem instance, made once when the
 * class loads. createFileSystem checks by reflection that the file connection registry class
 * exists and then builds a FileManager; otherwise the shared field stays null. Most methods
 * forward straight to that instance, and some wrap the call so that an exception becomes false or
 * null. The file-name helpers read the last four characters of a name to pick a media type code or
 * an x offset in an icon strip, and the icon strip is loaded lazily. sortEntries, filterBySuffix
 * and formatSize prepare lists and sizes for display.
 */
package elsarex;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class FileAccess {

	public static String siemensFileClass = "com.siemens.mp.io.File";
	/**
	 * Class name that createFileSystem tries to load; whether it loads decides if a FileManager is
	 * created.
	 */
	public static String registryClass = "javax.microedition.io.file.FileSystemRegistry";

	/**
	 * Set once during class initialization. It is null when the class check fails, and calls that
	 * forward without a try block then depend on it being non-null.
	 */
	private static FileSystem fileSystem = createFileSystem();
	/**
	 * Width in pixels of one icon cell, set by getIconImage. It stays 0 until the image has
	 * loaded.
	 */
	private static int iconWidth;
	private static Image iconImage;

	public static void close() {
		try {
			fileSystem.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean moveFile(String source, String target) {
		return fileSystem.moveFile(source, target);
	}

	public static FileSystem createFileSystem () {
		try {
			// This only checks that the class can be loaded. A missing class, or any exception
			// while the FileManager is built, ends in the catch and returns null.
			Class.forName(registryClass);
			return new FileManager();
		} catch (Exception e) {
			return null;
		}
	}

	public static String[] listFiles (String path) {
		return fileSystem.listFiles(path);
	}

	public static String[] listFilesFiltered(String path, String filter, boolean flag) {
		return fileSystem.listEntries(path, filter, true);
	}

	public static boolean isFile(String path) {
		// Directory paths here end with '/', so every other string counts as a file; the disk is
		// not checked.
		return path.endsWith("/") ? false : true;
	}

	public static boolean createFile(String path) {
		boolean result = false;

		try {
			// Any exception is swallowed, so the caller sees only false.
			result = fileSystem.createFile(path);
		} catch (Exception e) {}

		return result;
	}

	public static boolean saveFile(String path, byte[] data) {
		// The result says whether the file was newly created. Data is written only into a new
		// file, and null data skips the write.
		boolean created = createFile(path);
		if (created) {
			if (data != null) {
				fileSystem.writeBytes(path, data, 0, data.length);
			}

		}

		return created;
	}

	public static boolean renameFile(String source, String target) {
		boolean result = false;

		try {
			// Failures are printed and reported as false.
			result = fileSystem.renameFile(source, target);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static boolean createDirectory (String path) {
		boolean result = false;

		try {
			result = fileSystem.createDirectory(path);
		} catch (Exception e) {}

		return result;
	}

	public static boolean deleteFile(String path) {
		boolean result = false;

		try {
			result = fileSystem.deleteFile(path);
		} catch (Exception e) {}

		return result;
	}

	public static boolean exists(String path) {
		return fileSystem.exists(path);
	}

	public static boolean copyFile(String source, String target) {
		return fileSystem.copyFile(source, target);
	}

	public static byte[] readFile(String path) {
		return fileSystem.readBytes(path);
	}

	public static int writeBytes(String path, byte[] data, int offset, int length) {
		return fileSystem.writeBytes(path, data, offset, length);
	}

	public static FileInfo getFileEntry(String path) {
		FileInfo entry = null;

		try {
			entry = fileSystem.getEntry(path);
		} catch (Exception e) {}

		return entry;
	}

	public static boolean saveEntry(FileInfo entry, String newName, boolean readable, boolean writable, boolean hidden)
	{
		boolean result = false;

		try {
			result = fileSystem.saveEntry(entry, newName, readable, writable, hidden);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String[] getRoots() {
		return fileSystem.listRoots();
	}

	/**
	 * Media codes come from the uppercased last four characters. For example "song.mp3" gives
	 * ".MP3", which is 5. Null, empty, shorter-than-four and unknown names all give 0.
	 */
	public static int getMediaType(String fileName) {
		if (fileName != null && !fileName.equals("")) {
			if (fileName.length() < 4)
			{
				return 0;
			} else {
				String extension = fileName.substring(fileName.length() - 4).toUpperCase();
				// ".RM" and ".RA" are tested with endsWith because those extensions have three
				// characters, so the four-character tail includes one more character; for example
				// "a.rm" gives "A.RM". Note that ".LRC" and ".KRC" share code 11.
				return extension.equals(".AAC")?1:(extension.equals(".M4A")?1:(extension.equals(".AMR")?2:(extension.equals(".IMY")?3:(extension.endsWith(".RM")?3:(extension.endsWith(".RA")?3:(extension.equals(".MID")?4:(extension.equals(".MP3")?5:(extension.equals(".WAV")?6:(extension.equals(".WMA")?7:(extension.equals(".MP4")?8:(extension.equals(".3GP")?9:(extension.equals(".LRC")?11:(extension.equals(".KRC")?11:(extension.equals(".TXT")?10:(extension.equals(".ZIP")?12:(extension.equals(".JAR")?12:0))))))))))))))));
			}
		} else {
			return 0;
		}
	}

	public static boolean isImage(String fileName) {
		String suffix = "";
		// 46 is the character '.'. The suffix starts at the first dot, so "a.b.png" gives
		// ".B.PNG", and endsWith still matches the final extension. A name with no dot keeps an
		// empty suffix and returns false.
		int dotIndex = fileName.indexOf(46);
		if (dotIndex != -1) {
			suffix = fileName.substring(dotIndex);
		}


		suffix = suffix.toUpperCase();
		return suffix.endsWith(".BMP") || suffix.endsWith(".JPG") || suffix.endsWith(".PNG") || suffix.endsWith(".GIF");
	}

	public static Image getIconImage()
	{
		// The image is loaded on first use. If loading fails, iconImage stays null, iconWidth
		// stays 0, and the next call tries again.
		if (iconImage == null) {
			try {
				iconImage = Image.createImage("/icons/is.png");
			} catch (Exception e) {}

			if (iconImage != null) {
				// The strip is split into 25 equal cells, so a 500-pixel-wide image gives 20-pixel
				// cells.
				iconWidth = iconImage.getWidth() / 25;
			}
		}

		return iconImage;
	}

	/**
	 * Turns an icon index into an x offset in the strip, calling getIconImage first so that
	 * iconWidth is set. For example, index 3 with 20-pixel cells gives 60. If the image failed to
	 * load, every index gives 0.
	 */
	public static int scaleToIcon(int index) {
		getIconImage();
		return index * iconWidth;
	}

	public static int getIconOffset(String fileName) {
		if (fileName != null && !fileName.equals("")) {
			if (fileName.length() < 4) {
				return 0;
			} else {
				String extension = fileName.substring(fileName.length() - 4).toUpperCase();
				int iconIndex = 0;
				// The checks run in order and the first match wins. Audio extensions give index 1,
				// ".TXT" gives 3, ".LRD" gives 19, and unknown names fall back to index 0. For
				// example "a.txt" gives 3 * iconWidth.
				if (extension.equals(".AAC")||extension.equals(".M4A")||extension.equals(".AMR")||extension.equals(".IMY")||extension.equals(".MID")||extension.equals(".MP3")||extension.equals(".WAV")||extension.equals(".WMA")) {
					iconIndex = 1;
				} else if (extension.equals(".MP4") || extension.equals(".3GP")) {
					iconIndex = 2;
				} else if (extension.equals(".LRC")) {
					iconIndex = 4;
				} else if (extension.equals(".TXT")) {
					iconIndex = 3;
				} else if (extension.equals(".ZIP")) {
					iconIndex = 5;
				} else if (extension.equals(".JAR")) {
					iconIndex = 5;
				} else if (extension.equals(".LRD")) {
					iconIndex = 19 ;
				}

				return scaleToIcon(iconIndex);
			}
		} else {
			return 0;
		}
	}
	public static int getIconSize() {
		getIconImage();
		return iconWidth;
	}

	/**
	 * Both paths must end with '/' because the subfolder names are appended directly. Results are
	 * ignored, so folders that already exist do not stop the later steps. Playlists and bookmarks
	 * are created only under primaryPath, and the last step creates default.pl there.
	 */
	public static void createFolders(String primaryPath, String secondaryPath)
	{
			createDirectory(primaryPath);
			createDirectory(primaryPath + "elsarex/");
			createDirectory(primaryPath + "elsarex/playlists/");
			createDirectory(primaryPath + "elsarex/bookmarks/");
			createDirectory(primaryPath + "elsarex/lyrics/");
			createDirectory(primaryPath + "elsarex/skins/");


			createDirectory(secondaryPath);
			createDirectory(secondaryPath + "elsarex/");
			createDirectory(secondaryPath + "elsarex/lyrics/");
			createDirectory(secondaryPath + "elsarex/skins/");
		createFile(primaryPath + "elsarex/playlists/default.pl");
	}

	public static String getFirstRoot() {
		return fileSystem.getRootPath();
	}

	/**
	 * Prefers the second root when there is more than one. With exactly one root it returns that
	 * root, and with none or null it returns "".
	 */
	public static String getDefaultRoot() {
		String[] roots = fileSystem.listRoots();
		if (roots != null && roots.length > 1) {
			return roots[1];
		} else {
			return roots != null && roots.length > 0 ? roots[0] : "";
		}
	}

	/**
	 * The first pass counts the matches so that the second pass can fill an array of exactly that
	 * size. It returns null, not an empty array, for null or empty input or when nothing matches.
	 */
	public static String[] filterBySuffix(String[] entries, String suffix) {
		String[] result = null;
		if (entries != null && entries.length > 0) {
			int count = 0;

			for (int i = 0; i < entries.length; ++i) {
				if (entries[i].endsWith(suffix)) {
					++count;
				}
			}

			if (count > 0) {
				result = new String[count];
				count = 0;

				for (int i = 0; i < entries.length; ++i) {
					if (entries[i].endsWith(suffix)) {
						result[count++] = entries[i];
					}
				}
			}
		}

		return result;
	}

	// Bubble sort from the given start; modes 0/1 sort by name, 2/3 by extension,
	// folders always first.
	public static void sortEntries(String[] entries, int start, int mode) {
        if (entries == null || entries.length <= 0) {
            return;
        }

        int length = entries.length;
        // Entries before start are never moved. Each pass walks from the end towards the start and
        // bubbles the entry that should come first down to position pass.
        int pass = start;

        while(pass + 1 < length) {
            boolean sorted = true;
            int index = length - 1;

            while(index >= pass + 1) {
                boolean swap = false;
                String current;
                String previous;
                boolean currentIsDir;
                boolean previousIsDir;
                int order;
                // Any mode outside 0 to 3 only steps the index, so nothing swaps and the loop ends
                // after one pass with the array unchanged.
                if (mode != 0 && mode != 1) {
                    if (mode != 2 && mode != 3) {
                        --index;
                        continue;
                    }

                    current = entries[index];
                    previous = entries[index - 1];
                    currentIsDir = current.endsWith("/");
                    previousIsDir = previous.endsWith("/");
                    // Here order < 0 means current belongs before previous. Modes 2 and 3 swap on
                    // opposite signs, so mode 3 reverses the whole order and puts folders after
                    // files.
                    if (currentIsDir && !previousIsDir) {
                        order = -1;
                    } else if (!currentIsDir && previousIsDir) {
                        order = 1;
                    } else {
                        int currentDot = current.lastIndexOf(46);
                        int previousDot = previous.lastIndexOf(46);
                        // When exactly one of the two names has a dot, that name counts as
                        // smaller. Otherwise the text after the last dot is compared without
                        // regard to case. For example, with current "b.MID" and previous "a.mp3",
                        // "mid" is less than "mp3", so mode 2 swaps them.
                        if (currentDot >= 0 && previousDot < 0) {
                            order = -1;
                        } else if (currentDot < 0 && previousDot >= 0) {
                            order = 1;
                        } else {
                            String currentExtension = current.substring(currentDot + 1);
                            String previousExtension = previous.substring(previousDot + 1);
                            order = currentExtension.toLowerCase().compareTo(previousExtension.toLowerCase());
                        }
                    }

                    if (mode == 2) {
                        swap = order < 0;
                    } else if (mode == 3) {
                        swap = order > 0;
                    }
                } else {
                    current = entries[index];
                    previous = entries[index - 1];
                    currentIsDir = current.endsWith("/");
                    previousIsDir = previous.endsWith("/");
                    if (currentIsDir && !previousIsDir) {
                        order = -1;
                    } else if (!currentIsDir && previousIsDir) {
                        order = 1;
                    } else {
                        // Folder names keep their trailing '/' during the case-insensitive
                        // comparison.
                        order = current.toLowerCase().compareTo(previous.toLowerCase());
                    }

                    if (mode == 0) {
                        swap = order < 0;
                    } else if (mode == 1) {
                        swap = order > 0;
                    }
                }

                if (swap) {
                    String temp = entries[index - 1];
                    entries[index - 1] = entries[index];
                    entries[index] = temp;
                    sorted = false;
                }

                --index;
            }

            // Stops as soon as a pass makes no swap.
            if (sorted) {
                break;
            }

            ++pass;
        }

    }

	/**
	 * The digits after the point are truncated, not rounded. For example, 1,572,864 bytes gives
	 * megabytes 1 and kilobytes 512; 512 * 1000 / 1024 = 500, whose first two digits 5 and 0 make
	 * "1.50MB". 1536 bytes gives "1.50KB" in the same way. Below 1 KB the byte count is followed
	 * by the localized unit string.
	 */
	public static String formatSize(long size) {
		int megabytes = (int)(size / 1048576L);
		int kilobytes = (int)((size / 1024L) % 1024L);
		int bytes = (int)(size % 1024L);
		return megabytes > 0 ? megabytes + "." + (kilobytes * 1000 / 1024 / 100) + (kilobytes * 1000 / 1024 / 10 % 10) + "MB" : (kilobytes > 0 ? kilobytes + "." + (bytes * 1000 / 1024 / 100) + (bytes * 1000 / 1024 / 10 % 10) + "KB" : bytes + LangLoader.langString252);
	}
}
