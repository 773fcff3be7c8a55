/*
 * Reads numbered entries from the packed resource files /res/data.res and /res/dataN.res. It
 * either streams from the jar on each load (mode 1, the default) or reads from whole files held in
 * a static cache of 50 slots (mode 0). The private constructor opens the file and positions its
 * stream at the start of one entry. loadImage and loadBytes then read a length-prefixed block from
 * there and turn it into an Image or a byte array, returning null on any failure.
 */
package dream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
  private  static int storageMode = 1;
  private  DataInputStream stream = null;
   /**
    * For each file index, the bytes that follow the file's 30-byte header; the array exists only
    * after setMode(0).
    */
   private static  byte[][] cache = (byte[][])null;
  private  static boolean cacheReady = false;

   private ResourceLoader(int index, int fileIndex) {
      try {
         // A file begins with a 4-byte length and 26 more header bytes; the cache keeps only the
         // length's worth of bytes after them, so both modes leave the stream at the same point.
         if(storageMode == 0 && cache[fileIndex] == null) {
            DataInputStream in;
            if(fileIndex == 0) {
               in = new DataInputStream(this.getClass().getResourceAsStream("/res/data.res"));
            } else {
               in = new DataInputStream(this.getClass().getResourceAsStream("/res/data" + fileIndex + ".res"));
            }

            int size = in.readInt();
            cache[fileIndex] = new byte[size];
            in.skipBytes(26);
            in.readFully(cache[fileIndex]);
            in.close();
         }

         if(storageMode == 0) {
            this.stream = new DataInputStream(new ByteArrayInputStream(cache[fileIndex]));
         } else if(storageMode == 1) {
            if(fileIndex == 0) {
               this.stream = new DataInputStream(this.getClass().getResourceAsStream("/res/data.res"));
            } else {
               this.stream = new DataInputStream(this.getClass().getResourceAsStream("/res/data" + fileIndex + ".res"));
            }

            this.stream.readInt();
            this.stream.skipBytes(26);
         }

         int entry;
         // The next int is the index of the file's first entry, so entry is the position in the
         // offset table.
         if((entry = index - this.stream.readInt()) < 0) {
            return;
         }

         // skip the offset table up to this entry, then jump to its data
         this.stream.skipBytes(entry << 2);
         // Offsets count from the start of the file. After an offset is read, the stream is (entry
         // + 2) * 4 bytes past the header, and the header is 4 + 2 + 4 + 20 = 30 bytes. For entry
         // 3 and offset 200 it therefore skips 150 and stops 170 bytes in, which is file byte 200.
         int skip = this.stream.readInt() - (entry + 2 << 2) - 4 - 2 - 4 - 20;
         this.stream.skipBytes(skip);
      } catch (Exception e) {
         // unreadable resource: callers fail on the stream and return null
      }
   }

   public static void setMode(int mode) {
      storageMode = mode;
      // The cache array is created only on the first switch to mode 0; later switches keep the
      // cached files.
      if(storageMode == 0 && !cacheReady) {
         cache = new byte[50][];

         for(int i = 0; i < 50; ++i) {
            cache[i] = null;
         }

         cacheReady = true;
      }

   }

   public static void clearCached(int fileIndex) {
      // Frees one cached file so that a later load reads it from the jar again; does nothing in
      // mode 1.
      if(storageMode == 0 && cache[fileIndex] != null) {
         cache[fileIndex] = null;
      }

   }

   public static Image loadImage(int index) {
      return loadImage(index, 0);
   }

   public static Image loadImage(int index, int fileIndex) {
      Image image = null;

      try {
         ResourceLoader loc = new ResourceLoader(index, fileIndex);
         // Each entry starts with a 4-byte length followed by that many bytes of data.
         byte[] data = new byte[loc.stream.readInt()];
         loc.stream.readFully(data);
         loc.stream.close();
         image = Image.createImage(data, 0, data.length);
      } catch (Exception e) {
         image = null;
      }

      return image;
   }

   public static byte[] loadBytes(int index) {
      return loadBytes(index, 0);
   }

   public static byte[] loadBytes(int index, int fileIndex) {
      try {
         ResourceLoader loc = new ResourceLoader(index, fileIndex);
         byte[] data = new byte[loc.stream.readInt()];
         loc.stream.readFully(data);
         loc.stream.close();
         return data;
      } catch (Exception e) {
         return null;
      }
   }
}
