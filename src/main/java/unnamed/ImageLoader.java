/*
 * Reads one entry out of a packed resource file and, through loadImage, turns its bytes into a
 * MIDP Image. The file starts with a little-endian entry count and a table of little-endian
 * offsets, and readResource scans that whole table before returning the bytes of the requested
 * entry. ScriptRunner also reads packed scripts through readResource.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader{
	private static byte[] readBuffer = new byte[4];
	
	/**
	 * Assembles buf[0] to buf[3] little-endian, with buf[3] as the most significant byte: bytes
	 * 0x10, 0, 0, 0 give 16.
	 */
	private static int readInt32LE(byte[] buf, int offset, int length)
	{
	    int value = 0;
	    for (int j = 3; j >= 0; j--)
	    {
	      int shifted = value << 8;
	      if (j == 3) {
	        value = shifted | buf[3] & 0xFF;
	      } else {
	        value = shifted | buf[j] & 0xFF;
	      }
	    }
	    return value;
	}
	
	public static Image loadImage(String path, int index){
		byte[] data = readResource(path, index);
	   	Image img = Image.createImage(data, 0, data.length);		   
	    System.gc();
	
		return img;
	}
	
	// Reads entry "index" of a packed resource: entry count, offset table, then the data.
	static byte[] readResource(String path, int index)
	{
	    int offset = 0;
	    int length = 0;
	    try
	    {
	      DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
	      in.readFully(readBuffer);
	      int count = readInt32LE(readBuffer, 0, 4);
	      for (int entry = 0; entry < count; entry++)
	      {
	        in.readFully(readBuffer);
	        // An entry's length is the next table offset minus its own: offsets 0, 120, 300 with
	        // index 1 give offset 120 and length 180.
	        if (entry == index) {
	          offset = readInt32LE(readBuffer, 0, 4);
	        } else if (entry == index + 1) {
	          length = readInt32LE(readBuffer, 0, 4) - offset;
	        }
	      }
	      // Offsets count from the end of the table, since the skip starts after the whole table
	      // has been read.
	      in.skipBytes(offset);

	      byte[] data = new byte[length];
	      in.readFully(data);
	      in.close();
	      return data;
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    return null;
	}

	
	private ImageLoader(){
		
	}
}
