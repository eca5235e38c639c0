package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Readers for pack entries and for the little-endian fields kept in byte arrays.
 * Shorts in a stream are big-endian, as DataInputStream reads them.
 */
public final class StreamUtil {

	// A stream over entry "index" of a pack (see ImageLoader.readResource for the layout).
	public static InputStream openResource(String path, int index) {
		return new ByteArrayInputStream(ImageLoader.readResource(path, index));
	}

	public static byte readByte(InputStream in) throws IOException {
		// At end of stream read returns -1, which comes back as byte -1 with no error.
		return (byte) in.read();
	}

	public static short readShort(InputStream in) throws IOException {
		// Bytes 0x12, 0x34 give 0x1234. At end of stream both reads are -1 and the result is -1.
		return (short) ((in.read() << 8) | (in.read() & 0xFF));
	}

	// Reads len bytes from off, low byte first; the top byte keeps its sign.
	public static int readField(byte[] b, int off, int len) {
		// For example, bytes {0x34, 0xFF} with len 2 give (-1 << 8) | 0x34 = -204.
		int value = b[off + len - 1];
		for (int i = len - 2; i >= 0; i--) {
			value = (value << 8) | (b[off + i] & 0xFF);
		}
		return value;
	}

	private StreamUtil() {
	}
}
