/*
 * Decodes an 8-bit uncompressed BMP by reading the whole resource into memory, pulling header
 * fields from fixed offsets with readLittleEndian, copying the palette and flipping the stored
 * rows. The static blend fields are separate from loading: blend() reads them, and whoever changes
 * them must restore alpha 128 and inverseAlpha 0 to draw colours unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads uncompressed 8-bit paletted BMP files into palette indices, top row first, and a palette
 * of 0xRRGGBB colours. It also holds the blend state that drawing reads: when blending is on, a
 * colour is mixed with what is already drawn, weighted alpha to inverseAlpha out of 128.
 */
final class BmpReader {
   static boolean blending;
   // The weights always add up to 128; this start draws colours unchanged.
   static int alpha = 128;
   static int inverseAlpha;

   int width;
   int height;
   /**
    * Palette indices, width * height bytes, with row y starting at y * width.
    */
   byte[] indices;
   int[] palette;

   /**
    * Returns null for any other kind of BMP. A truncated file throws.
    */
   static BmpReader load(String name) throws IOException {
      InputStream stream = ResourceLoader.openStream(name);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      // read returns -1 at end of stream, which ends the loop.
      for (int count = stream.read(chunk); count > 0; count = stream.read(chunk)) {
         bytes.write(chunk, 0, count);
      }
      stream.close();
      byte[] file = bytes.toByteArray();

      // biBitCount must be 8 and biCompression 0 (BI_RGB).
      if (readLittleEndian(file, 28, 2) != 8 || readLittleEndian(file, 30, 4) != 0) {
         return null;
      }
      BmpReader bmp = new BmpReader();
      bmp.width = readLittleEndian(file, 18, 4);
      bmp.height = readLittleEndian(file, 22, 4);
      int colors = readLittleEndian(file, 46, 4);
      // A colour count of 0 in the header means the full 256 entries an 8-bit image can index.
      bmp.palette = new int[colors == 0 ? 256 : colors];
      // The palette follows the info header, whose size is its first field. Each entry is stored
      // B, G, R, 0, so its first three bytes read little-endian give 0xRRGGBB.
      int entry = 14 + readLittleEndian(file, 14, 4);
      for (int i = 0; i < bmp.palette.length; ++i) {
         bmp.palette[i] = readLittleEndian(file, entry, 3);
         entry += 4;
      }

      // Rows are stored bottom row first, each padded to a multiple of 4 bytes.
      int rowSize = bmp.width + 3 & ~3;
      int pixelStart = readLittleEndian(file, 10, 4);
      bmp.indices = new byte[bmp.width * bmp.height];
      for (int y = 0; y < bmp.height; ++y) {
         // Output row y comes from stored row height - 1 - y, so for height 2, row 0 copies the
         // last stored row. Only width bytes are copied, which drops the padding: width 3 gives
         // rowSize (3 + 3) & ~3 = 4.
         System.arraycopy(file, pixelStart + (bmp.height - 1 - y) * rowSize, bmp.indices, y * bmp.width, bmp.width);
      }
      return bmp;
   }

   private static int readLittleEndian(byte[] file, int offset, int count) {
      int value = 0;
      // Bytes are taken from the last down to the first, so the bytes 0x34, 0x12 give 0x1234.
      for (int i = count - 1; i >= 0; --i) {
         value = value << 8 | file[offset + i] & 255;
      }
      return value;
   }

   /**
    * Mixes each 8-bit channel of color and background with the current weights. The result has no
    * alpha byte.
    */
   static int blend(int color, int background) {
      // Each channel is (c * alpha + b * inverseAlpha) >> 7. With weights 64 and 64, white over
      // black gives (255 * 64) >> 7 = 127, or 0x7F.
      return ((color >> 16 & 255) * alpha + (background >> 16 & 255) * inverseAlpha >> 7) << 16
            | ((color >> 8 & 255) * alpha + (background >> 8 & 255) * inverseAlpha >> 7) << 8
            | (color & 255) * alpha + (background & 255) * inverseAlpha >> 7;
   }
}
