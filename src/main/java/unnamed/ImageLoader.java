package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader{
	private static byte[] readBuffer = new byte[4];
	
	private static int readInt32LE(byte[] buf, int offset, int length)
	{
	    int i = 0;
	    // Builds a little-endian 32-bit int from buf[0..3]; bytes 01 02 00 00 give 513.
	    for (int j = 3; j >= 0; j--)
	    {
	      int k = i << 8;
	      if (j == 3) {
	        i = k | buf[3] & 0xFF;
	      } else {
	        i = k | buf[j] & 0xFF;
	      }
	    }
	    return i;
	}
	
	public static Image loadImage(String path, int index){
		byte[] data = readResource(path, index);
	   	// Throws if readResource returned null after a read error.
	   	Image img = Image.createImage(data, 0, data.length);		   
	    System.gc();
	
		return img;
	}
	
	// Reads entry "index" of a packed resource: entry count, offset table, then the data.
	static byte[] readResource(String path, int index)
	{
	    int i = 0;
	    int j = 0;
	    try
	    {
	      DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
	      in.readFully(readBuffer);
	      int k = readInt32LE(readBuffer, 0, 4);
	      for (int m = 0; m < k; m++)
	      {
	        in.readFully(readBuffer);
	        // The entry size is the next offset minus this one, so the last entry gets length 0.
	        if (m == index) {
	          i = readInt32LE(readBuffer, 0, 4);
	        } else if (m == index + 1) {
	          j = readInt32LE(readBuffer, 0, 4) - i;
	        }
	      }
	      // Offsets count from the end of the offset table, since the stream is already past it.
	      in.skipBytes(i);

	      byte[] data = new byte[j];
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
