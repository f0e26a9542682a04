/*
 * Keeps each named entry as its own RecordStore whose single payload lives in record 1: saveRecord
 * adds or overwrites that record, and loadRecord reads it back. Playlist and bookmark helpers
 * build the store name from a fixed prefix plus a shortened file name, and listRecordStoreNames
 * strips that prefix back off when listing. The save, load, create and delete methods open and
 * close the store on every call, so no store stays open between calls. Strings can also be packed
 * into raw bytes by encodeString and decodeString, or into a count-prefixed UTF list by
 * saveStringArray and loadStringArray.
 */
package elsarex;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * RecordStore helpers: storing lyrics, playlists and bookmarks.
 */
public final class RecordStoreUtil {

	/**
	 * Playlist and bookmark store names are one of these prefixes plus a name cut down by baseName
	 * or stripUrlPrefix, so the same file name always maps to the same store.
	 */
	public static String playlistPrefix = "RS_PL_";
	public static String bookmarkPrefix = "RS_BM_";
	public static String lyricDbName = "LRCDB";
	public static String fileHashTable = "FLHASHTB";
	public static String playlistFile = "PLAYFL";
	public static String ebookFile = "EBOOKFL";
	public static String lyricFile = "LYRICFL";
	public static String lyricLangStore = "LYRICLANGV088";
	public static String lyricStore = "RS_LYRICV095";
	public static String ebookStore = "RS_EBOOKV095";
	public static String playerColor = "PCOLOR";
	public static String bookmarkFile = "BMFILE.bmf";
	public static String lyricKeyMap = "LYKEKMAP";
	public static String ebookKeyMap = "EBKEKMAP";
	public static String lyricQuery = "LYQUERY";
	public static String ebookImage = "EBGIMG";
	public static String lyricBgImage = "LBGIMG";

	/**
	 * Keeps only the text after the last '/', so "e:/music/rock.m3u" becomes "rock.m3u"; a name
	 * without '/' or a null name comes back unchanged.
	 */
	private static String baseName(String name) {
		if (name != null) {
			int idx = name.lastIndexOf('/');
			if (idx > -1) {
				name = name.substring(idx + 1);
			}
		}
		return name;
	}

	/**
	 * Cuts after the last '@' and then after the last '/', so "a@b/c" becomes "b/c" and then "c";
	 * null passes through unchanged.
	 */
	private static String stripUrlPrefix(String name) {
		if (name != null) {
			int idx = name.lastIndexOf('@');
			if (idx > -1) {
				name = name.substring(idx + 1);
			}
			idx = name.lastIndexOf('/');
			if (idx > -1) {
				name = name.substring(idx + 1);
			}
		}
		return name;
	}

	public static boolean savePlaylistData(String file, byte[] data, int offset, int len) {
		String key = playlistPrefix + baseName(file);
		return saveRecord(key, data, offset, len);
	}

	public static boolean saveBookmarkData(String file, byte[] data, int offset, int len) {
		String key = bookmarkPrefix + stripUrlPrefix(file);
		return saveRecord(key, data, offset, len);
	}

	/**
	 * Returns true only when the bytes were written; a null name or data, a negative offset, or a
	 * RecordStoreException all give false, and the store is closed in every case.
	 */
	public static boolean saveRecord(String record, byte[] data, int offset, int len) {
		RecordStore store = null;
		boolean ok = false;
		if (data != null && record != null) {
			if (offset < 0) {
				return false;
			}
			// Clamps the length to the bytes left after offset, e.g. 10 bytes with offset 4 and
			// len 20 writes 6 bytes.
			if (len > data.length - offset) {
				len = data.length - offset;
			}

			try {
				store = RecordStore.openRecordStore(record, true);
				if (store == null) {
					return ok;
				}
				// An empty store gets its first record through addRecord, which in MIDP receives
				// ID 1; later saves overwrite record 1, so the store never holds more than that
				// one payload.
				int count = store.getNumRecords();
				if (count < 1) {
					store.addRecord(data, offset, len);
				} else {
					store.setRecord(1, data, offset, len);
				}
				ok = true;
			} catch (RecordStoreException e) {
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (store != null) store.closeRecordStore();
				} catch (Exception ignored) {}
			}
		}
		return ok;
	}

	public static byte[] loadPlaylistData(String record) {
		record = playlistPrefix + baseName(record);
		return loadRecord(record);
	}

	public static byte[] loadBookmarkData(String file) {
		String key = bookmarkPrefix + stripUrlPrefix(file);
		return loadRecord(key);
	}

	/**
	 * Opens with create set to true, so asking for a name that does not exist leaves behind a new
	 * empty store and returns null; a store with records returns a copy of record 1 only.
	 */
	public static byte[] loadRecord(String record) {
		byte[] result = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(record, true);
			if (store != null) {
				int count = store.getNumRecords();
				if (count >= 1) {
					result = store.getRecord(1);
				}
			}
		} catch (RecordStoreException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ignored) {}
		}
		return result;
	}

	public static String[] listPlaylists() {
		return listRecordStoreNames(playlistPrefix);
	}

	/**
	 * Returns null when no store name matches; otherwise holds one size per name from
	 * listRecordStoreNames, in the same order.
	 */
	public static int[] getStoreSizes(String prefix) {
		int[] sizes = null;
		String[] names = listRecordStoreNames(prefix);
		if (names != null && names.length > 0) {
			sizes = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				sizes[i] = getRecordStoreSize(names[i]);
			}
		}
		return sizes;
	}

	/**
	 * Measures free space by creating a scratch store, reading getSizeAvailable, and then deleting
	 * the scratch store again; any failure leaves the result at 0.
	 */
	public static int getFreeSpace(String skip) {
		RecordStore store = null;
		int free = 0;
		String temp = "_RSSAVA_";
		try {
			store = RecordStore.openRecordStore(temp, true);
			if (store != null) {
				free = store.getSizeAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ignored) {}
		}
		try {
			RecordStore.deleteRecordStore(temp);
		} catch (Exception ignored) {}
		return free;
	}

	/**
	 * Opens without create, so a missing store or any store error gives 0 instead of creating
	 * anything.
	 */
	private static int getRecordStoreSize(String record) {
		int size = 0;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(record, false);
			if (store != null) {
				size = store.getSize();
			}
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ignored) {}
		}
		return size;
	}

	/**
	 * Returns the matching names with the prefix removed, e.g. "RS_PL_Rock" with prefix "RS_PL_"
	 * gives "Rock".
	 */
	public static String[] listRecordStoreNames(String prefix) {
		String[] all = javax.microedition.rms.RecordStore.listRecordStores();
		String[] matched = null;
		String[] result = null;
		int count = 0;
		// "*" skips filtering and returns the raw platform list, so those names keep their
		// prefixes and the list can be null.
		if (prefix.equals("*")) {
			return all;
		}
		if (all != null && all.length > 0) {
			matched = new String[all.length];
			for (int i = 0; i < all.length; i++) {
				if (all[i].startsWith(prefix)) {
					matched[count++] = all[i].substring(prefix.length());
				}
			}
		}
		// With no match the result stays null, not an empty array, so callers must check for null.
		if (count > 0 && matched != null) {
			result = new String[count];
			System.arraycopy(matched, 0, result, 0, count);
		}
		return result;
	}

	public static boolean deletePlaylist(String playlist) {
		return deleteRecordStore(playlistPrefix + baseName(playlist));
	}

	public static boolean deleteBookmark(String file) {
		return deleteRecordStore(bookmarkPrefix + stripUrlPrefix(file));
	}

	/**
	 * True only when the platform deleted the store; a missing store or one that cannot be deleted
	 * is printed and gives false.
	 */
	public static boolean deleteRecordStore(String record) {
		boolean ok = false;
		try {
			RecordStore.deleteRecordStore(record);
			ok = true;
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Creates the new store, copies record 1 into it, then deletes the old one unless the copy
	 * failed. Returns true when both names map to the same store or the old store held no record.
	 */
	public static boolean renamePlaylist(String oldName, String newName) {
		String oldStore = playlistPrefix + baseName(oldName);
		String newStore = playlistPrefix + baseName(newName);
		boolean ok = true;
		if (!oldStore.equals(newStore)) {
			byte[] data = null;
			// The target is created first, so it exists even when the old store held nothing to
			// copy.
			createRecordStore(newStore);
			data = loadRecord(oldStore);
			if (data != null) {
				ok = saveRecord(newStore, data, 0, data.length);
			}
			if (ok) {
				deleteRecordStore(oldStore);
			}
		}
		return ok;
	}

	public static boolean createPlaylist(String playlist) {
		return createRecordStore(playlistPrefix + baseName(playlist));
	}

	/**
	 * Opening with create set to true either makes the store or opens an existing one, so both
	 * cases return true.
	 */
	private static boolean createRecordStore(String record) {
		boolean ok = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(record, true);
			ok = true;
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ignored) {}
		}
		return ok;
	}

	public static boolean playlistExists(String playlist) {
		return recordStoreExists(playlistPrefix + baseName(playlist));
	}

	/**
	 * Opens without create so the check never makes a store; any exception, including a missing
	 * store, counts as absent.
	 */
	public static boolean recordStoreExists(String record) {
		boolean exists = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(record, false);
			if (store != null) {
				exists = true;
			}
		} catch (Exception ignored) {
		} finally {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ignored) {}
		}
		return exists;
	}

	/**
	 * Writes two header bytes, len/100 and len%100, then each char low byte first and high byte
	 * second; "Hi" gives 6 bytes: 0, 2, 0x48, 0, 0x69, 0.
	 */
	public static byte[] encodeString(String src) {
		byte[] buf = null;
		char[] chars = null;
		int len = 0;
		if (src == null) {
			return null;
		}
		try {
			chars = src.toCharArray();
			len = chars.length;
			buf = new byte[2 + (len << 1)];
			buf[0] = (byte) (len / 100);
			buf[1] = (byte) (len % 100);
			for (int i = 0; i < len; i++) {
				buf[2 + (i * 2) + 1] = (byte) (chars[i] >>> 8);
				buf[2 + (i * 2)] = (byte) (chars[i] % 256);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			buf = null;
		}
		return buf;
	}

	public static String decodeString(byte[] data, int offset) {
		String result = null;
		char[] chars = null;
		int len = 0;
		if (data == null) {
			return null;
		}
		try {
			// Rebuilds the length from the two header bytes, e.g. 2 and 50 give 250 chars, read as
			// two bytes each starting at offset+2.
			len = data[offset] * 100 + data[offset + 1];
			chars = new char[len];
			for (int i = 0; i < len; i++) {
				chars[i] = (char) ((data[offset + 2 + i * 2] & 0xFF)
						+ ((data[offset + 2 + i * 2 + 1] & 0xFF) << 8));
			}
			result = String.valueOf(chars, 0, len);
		} catch (RuntimeException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Stores an int count followed by one writeUTF string per element, which is the layout
	 * loadStringArray reads back.
	 */
	public static void saveStringArray(String record, String[] data, int start, int count) {
		java.io.ByteArrayOutputStream os = null;
		java.io.DataOutputStream ds = null;
		try {
			os = new java.io.ByteArrayOutputStream();
			ds = new java.io.DataOutputStream(os);
			ds.writeInt(count);
			// writing always begins at the first element; start is not used
			for (int i = 0; i < count && i < data.length; i++) {
				ds.writeUTF(data[i]);
			}
			byte[] buf = os.toByteArray();
			saveRecord(record, buf, 0, buf.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) os.close();
			} catch (IOException ignored) {}
			try {
				if (ds != null) ds.close();
			} catch (IOException ignored) {}
		}
	}

	public static String[] loadStringArray(String record) {
		java.io.ByteArrayInputStream is = null;
		java.io.DataInputStream di = null;
		String[] result = null;
		try {
			byte[] buf = loadRecord(record);
			if (buf != null) {
				is = new java.io.ByteArrayInputStream(buf);
				di = new java.io.DataInputStream(is);
				int count = 0;
				// A negative count leaves the result null; if the data ends early, readUTF throws
				// and the returned array keeps null in the slots not yet read.
				if ((count = di.readInt()) >= 0) {
					result = new String[count];
					for (int i = 0; i < count; i++) {
						result[i] = di.readUTF();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException ignored) {}
			try {
				if (di != null) di.close();
			} catch (IOException ignored) {}
		}
		return result;
	}
}
