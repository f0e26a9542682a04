/*
 * Downloads one resource over HTTP and returns its whole body as bytes, or null when the
 * connection, status or read fails. A request goes either straight to the host or to a fixed
 * gateway with the real host named in a header. Every non-null result adds its length to a static
 * byte counter that callers read, reset or overwrite. downloadWithBom builds on download by
 * putting a byte-order mark in front of the body when one is asked for and absent.
 */
package elsarex;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LyricFetcher {
	public static final char[] primaryHost = new char[]{'a', 'p', 'p', 's', 'i', 't', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'};
	public static final char[] secondaryHost = new char[]{'l', 'r', 'c', '.', 'b', 'z', 'm', 't', 'v', '.', 'c', 'o', 'm'};
	public static final char[] thirdHost = new char[]{'w', 'w', 'w', '.', 'j', 'p', 'w', 'y', '.', 'n', 'e', 't'};
	public static final char[] fourthHost = new char[]{'w', 'w', 'w', '.', 'l', 'r', 'c', '1', '2', '3', '.', 'c', 'o', 'm'};
	public static final char[] fifthHost = new char[]{'l', 'r', 'c', '.', 'a', 's', 'p', 'x', 'p', '.', 'n', 'e', 't'};
	public static final char[] sixthHost = new char[]{'l', 'r', 'c', '.', 'b', 'z', 'm', 't', 'v', '.', 'c', 'o', 'm'};
	public static final char[] seventhHost = new char[]{'w', 'w', '.', 'j', 'p', 'w', 'y', '.', 'n', 'e', 't'};
	/**
	 * Cleared before the warm-up call, so the nested download skips that branch and the recursion
	 * goes only one level deep.
	 */
	private static boolean firstRun = true;
	private static long totalBytes = 0L;

	/**
	 * The body is read in one of two ways: into a ByteArrayOutputStream when the server sends no
	 * length, or into an array of exactly the announced length.
	 */
	public static byte[] download(String host, String path, boolean viaProxy) {
		HttpConnection hc = null;
		InputStream is = null;
		byte[] b = null;
		byte[] warmup = null;
		String debug = "";

		if (path == null || path.length() < 0) {
			return null;
		}

		if (firstRun) {
			firstRun = false;
			// The first call in the process first requests the lrc/ path from a fixed host with
			// the same proxy choice; that response also adds to the byte counter.
			warmup = download("appsite.example", "lrc/", viaProxy);
		}

		String scheme = "http://";
		String proxy = "http://10.0.0.172:80/";

		try {
			String url;
			if (viaProxy) {
				// Through the proxy; the target host goes in X-Online-Host
				url = new StringBuffer(String.valueOf(proxy)).append(path).toString();
				hc = (HttpConnection) Connector.open(url);
				if (hc != null) {
					hc.setRequestProperty("X-Online-Host", host);
					hc.setRequestProperty("User-Agent", System.getProperty("microedition.profiles"));
				}
			} else {
				// The proxy string already ends in a slash, so only this direct form inserts one
				// between host and path.
				url = new StringBuffer(String.valueOf(scheme)).append(host).append("/").append(path).toString();
				hc = (HttpConnection) Connector.open(url);
			}

			if (hc != null && hc.getResponseCode() == 200) {
				int read = 0;
				// getLength is -1 when the server sends no length, which sends control into the
				// stream-to-end branch below.
				int total = (int) hc.getLength();
				is = hc.openInputStream();
				// With no length from the server the body is read to the end of the stream; if it is
				// empty, null is returned.
				if (total <= 0) {
					System.out.println(new StringBuffer("hc.getLength() = ").append(total).toString());
					debug = new StringBuffer(String.valueOf(debug)).append("hc.getLength() = ").append(total).append("\n").toString();
					if (is != null) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] chunk = new byte[10240];
						for (int n; (n = is.read(chunk)) != -1; ) {
							body.write(chunk, 0, n);
						}
						total = body.size();
						if (total > 0) {
							b = body.toByteArray();
						}
						System.out.println(new StringBuffer("body = ").append(total).toString());
						debug = new StringBuffer(String.valueOf(debug)).append("body = ").append(total).append("\n").toString();
					} else {
						System.out.println("is == null");
						debug = new StringBuffer(String.valueOf(debug)).append("is == null").append(total).append("\n").toString();
					}
				}

				// Only reached with a known length, because after the unknown-length branch b is
				// already set whenever total is positive. Example: a 25000-byte body is requested
				// in reads of at most 10240, 10240 and 4520 bytes, though each read may return
				// fewer.
				if (b == null && total > 0) {
					b = new byte[total];

					while (read < b.length) {
						// Reads at most 10240 bytes per call until the buffer is full; a stream that
						// ends first is a failed download.
						int n = is.read(b, read, b.length - read < 10240 ? b.length - read : 10240);
						if (n < 0) {
							throw new EOFException();
						}
						read += n;
					}

					System.out.println(new StringBuffer("read = ").append(read).toString());
				}
			} else {
				debug = new StringBuffer(String.valueOf(debug)).append("hc == null").toString();
			}
		} catch (IOException e) {
			b = null;
			debug = new StringBuffer(String.valueOf(debug)).append(e.toString()).toString();
			e.printStackTrace();
		} finally {
			// The stream is closed before the connection; close failures are printed and ignored
			// so the result is still returned.
			if (is != null) {
				try {
					is.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			if (hc != null) {
				try {
					hc.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
		}

		if (b != null) {
			totalBytes += b.length;
		}

		System.gc();
		return b;
	}

	// bomType 2 prepends a UTF-8 BOM, bomType 1 a UTF-16LE BOM, unless already present.
	public static byte[] downloadWithBom(String host, String path, boolean viaProxy, int bomType) {
		byte[] data = download(host, path, viaProxy);
		if (data == null) {
			return null;
		} else if (bomType == 2) {
			// Example: a 100-byte body not starting with the mark comes back as a new 103-byte
			// array; a body already starting with it is returned as is.
			if (data.length < 3 || data[0] != -17 || data[1] != -69 || data[2] != -65) {
				byte[] newData = new byte[data.length + 3];
				newData[0] = -17;
				newData[1] = -69;
				newData[2] = -65;
				System.arraycopy(data, 0, newData, 3, data.length);
				return newData;
			} else {
				return data;
			}
		} else if (bomType == 1) {
			if (data.length < 2 || data[0] != -1 || data[1] != -2) {
				byte[] newData = new byte[data.length + 2];
				newData[0] = -1;
				newData[1] = -2;
				System.arraycopy(data, 0, newData, 2, data.length);
				return newData;
			} else {
				return data;
			}
		} else {
			return data;
		}
	}

	public static long getDownloadedBytes() {
		return totalBytes;
	}

	public static void resetDownloadedBytes() {
		totalBytes = 0L;
	}

	public static void setDownloadedBytes(long value) {
		totalBytes = value;
	}
}
