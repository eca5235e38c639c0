/*
 * Writes pack files on the host and reads them back through ImageLoader, StreamUtil and
 * ScriptRunner. It covers the raw bytes of an entry, an entry decoded as an image, a stream opened
 * at an entry, and scripts loaded from entries. Each pack test rewrites the same /res/packtest.bin
 * before reading it, so no test relies on another's file. The last test checks the byte order of
 * StreamUtil.readField on a plain array.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.class)
public class PackTest {

	// A one-pixel PNG, as the art packs hold.
	private static final byte[] PNG = {
		(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
		0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 144, 119, 83,
		(byte) 222, 0, 0, 0, 12, 73, 68, 65, 84, 120, (byte) 156, 99, 96, 96, 96, 0,
		0, 0, 4, 0, 1, (byte) 246, 23, 56, 85, 0, 0, 0, 0, 73, 69, 78,
		68, (byte) 174, 66, 96, (byte) 130 };

	/**
	 * Writes v low byte first. ByteArrayOutputStream.write keeps only the low eight bits of each
	 * shifted value.
	 */
	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	// Writes /res/packtest.bin with the given entries, each offset counted from the end of the
	// offset table, and a closing end offset.
	private static void writePack(byte[][] entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The count includes the closing end offset. For the first test below the count is 4 and
		// the offsets are 0, 3, 72 and 75, because the PNG is 69 bytes long.
		int32(out, entries.length + 1);
		int off = 0;
		for (int i = 0; i < entries.length; i++) {
			int32(out, off);
			off += entries[i].length;
		}
		int32(out, off);
		for (int i = 0; i < entries.length; i++) {
			out.write(entries[i]);
		}
		// The file goes under the test classes directory so that the lookup of /res/packtest.bin
		// finds it as a resource.
		File dir = new File(Host.testClasses, "res");
		dir.mkdirs();
		FileOutputStream file = new FileOutputStream(new File(dir, "packtest.bin"));
		file.write(out.toByteArray());
		file.close();
	}

	@Test
	public void entriesAreReadBackThroughThePackReaderAndAsImages() throws Exception {
		writePack(new byte[][] { { 1, 2, 3 }, PNG, { -2, 0x7F, 5 } });
		assertArrayEquals(new byte[] { -2, 0x7F, 5 }, ImageLoader.readResource("/res/packtest.bin", 2));
		Image img = ImageLoader.loadImage("/res/packtest.bin", 1);
		assertEquals(1, img.getWidth());
		assertEquals(1, img.getHeight());
		InputStream in = StreamUtil.openResource("/res/packtest.bin", 2);
		assertEquals(-2, StreamUtil.readByte(in));
		// Stream reads take the high byte first, so 0x7F then 5 give 0x7F05, which is the opposite
		// order to readField below.
		assertEquals(0x7F05, StreamUtil.readShort(in));
	}

	// A script of n commands of type 5 (five shorts, done at once), with an end marker (type 15)
	// after the first when marked.
	private static byte[] script(int n, boolean marked) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header is a zero byte followed by the command count, and each command is its type
		// byte plus ten zero argument bytes.
		out.write(0);
		out.write(n);
		for (int i = 0; i < n; i++) {
			out.write(5);
			out.write(new byte[10], 0, 10);
			if (marked && i == 0) {
				out.write(15);
			}
		}
		return out.toByteArray();
	}

	@Test
	public void aScriptRunsFromItsPackEntryPastAStrayEndMarker() throws Exception {
		// Entry 0 is two bytes that no runner here reads as a script.
		writePack(new byte[][] { { 20, 20 }, script(2, false), script(2, true) });
		ScriptRunner runner = new ScriptRunner("/res/packtest.bin", 1, null);
		runner.load();
		assertTrue(runner.execute());
		runner = new ScriptRunner("/res/packtest.bin", 2, null);
		runner.load();
		assertTrue(runner.execute());
	}

	@Test
	public void aScriptThatCannotBeReadIsNotRun() throws Exception {
		// The header claims two commands, but only one type byte of 5 follows with none of its ten
		// argument bytes, so load must return false.
		writePack(new byte[][] { { 0, 2, 5 } });
		assertFalse(new ScriptRunner("/res/packtest.bin", 0, null).load());
		GameScene scene = User.prologue();
		scene.runScript(9, 9, 0);
		assertTrue(scene.isIdle());
	}

	@Test
	public void byteFieldsAreLittleEndianWithASignedTop() {
		byte[] b = { 9, 0x34, 0x12, (byte) 0xFF };
		// The bytes 0x34 then 0x12 read low first give 0x1234.
		assertEquals(0x1234, StreamUtil.readField(b, 1, 2));
		assertEquals(-1, StreamUtil.readField(b, 3, 1));
		// The top byte 0xFF carries the sign, so the three bytes widen to 0xFFFF1234.
		assertEquals(0xFF1234 | 0xFF000000, StreamUtil.readField(b, 1, 3));
	}
}
