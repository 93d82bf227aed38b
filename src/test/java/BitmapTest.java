/*
 * Checks Bitmap.load and drawInto against small image resources by drawing each onto a PixelBuffer
 * filled with GREY, so pixels left untouched are easy to spot. Blend weights are static and
 * shared, so the After method restores them for each next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public final class BitmapTest {
   private static final int GREY = 0x111111;

   @BeforeClass
   public static void startPhone() throws Exception {
      // Decoding images needs the emulated device.
      Phone.start();
   }

   @After
   public void stopBlending() {
      BmpReader.blending = false;
      BmpReader.alpha = 128;
      BmpReader.inverseAlpha = 0;
   }

   private static PixelBuffer grey(int width, int height) {
      PixelBuffer buffer = new PixelBuffer(width, height);
      buffer.setColor(0x11, 0x11, 0x11);
      buffer.fillRect(0, 0, width, height);
      return buffer;
   }

   private static PixelBuffer drawn(String name, int x, int y, int width, int height) {
      PixelBuffer buffer = grey(width, height);
      Bitmap.load(name).drawInto(buffer, x, y);
      return buffer;
   }

   @Test
   public void loadsEightBitBmpTopRowFirstWithMagentaAsColourKey() {
      Bitmap keyed = Bitmap.load("/keyed.bmp");
      assertEquals(3, keyed.getWidth());
      assertEquals(2, keyed.getHeight());
      // Top row indices 0 1 2, bottom row 3 0 1; entry 3 is magenta and keeps the background.
      assertArrayEquals(new int[] {0xFF0000, 0x00FF00, 0x0000FF, GREY, 0xFF0000, 0x00FF00},
            drawn("/keyed.bmp", 0, 0, 3, 2).pixels);
   }

   @Test
   public void otherBmpIsEmptyUndecodableIsEmptyAndMissingIsNull() {
      assertEquals(0, Bitmap.load("/rgb24.bmp").getWidth());
      // A class file is no image, so it loads as an empty bitmap rather than null.
      assertEquals(0, Bitmap.load("/Phone.class").getWidth());
      assertNull(Bitmap.load("/missing.png"));
   }

   @Test
   public void loadsPngAlphaAndSkipsMostlyTransparentPixels() {
      BmpReader.alpha = 64;
      BmpReader.inverseAlpha = 64;
      // Opaque red before the first translucent pixel keeps full weight; white at alpha 0xC0 gets
      // weight 96; white at alpha 0x40 is not drawn.
      assertArrayEquals(new int[] {0xF80000, 0xBEBEBE, GREY}, drawn("/alpha.png", 0, 0, 3, 1).pixels);
      // The per-pixel weights are put back after drawing, so the values set above survive.
      assertEquals(64, BmpReader.alpha);
      assertEquals(64, BmpReader.inverseAlpha);
   }

   @Test
   public void loadsPngLargerThanOneChunkToItsLastRow() {
      PixelBuffer buffer = drawn("/large.png", 0, 0, 130, 130);
      // Row 128 and the last pixel of row 129 show that rows beyond the first 128 were decoded.
      assertEquals(0xFF0000F8, buffer.pixels[128 * 130]);
      assertEquals(0xFF00F800, buffer.pixels[129 * 130 + 129]);
   }

   @Test
   public void drawsPaletteImagesOpaqueAndBlendedThroughTheClip() {
      // Index 255 is stored as byte -1.
      assertArrayEquals(new int[] {0x102030, 0x405060, 0x405060, 0x405060},
            drawn("/plain.bmp", 0, 0, 2, 2).pixels);
      // Drawn at (-1, -1), the bitmap's lower right corners fall in the buffer.
      assertArrayEquals(new int[] {0xFF0000, 0x00FF00, GREY, GREY, GREY, GREY},
            drawn("/keyed.bmp", -1, -1, 3, 2).pixels);

      // The buffers are filled before blending is turned on.
      PixelBuffer plain = grey(2, 2);
      PixelBuffer buffer = grey(3, 2);
      // The 3-wide buffer is clipped to 2 columns, so column 2 stays grey.
      buffer.setClip(0, 0, 2, 2);
      BmpReader.blending = true;
      BmpReader.alpha = 64;
      BmpReader.inverseAlpha = 64;
      Bitmap.load("/plain.bmp").drawInto(plain, 0, 0);
      // The first pixel at half weight over grey is (0x10 + 0x11) >> 1 = 0x10, (0x20 + 0x11) >> 1
      // = 0x18 and (0x30 + 0x11) >> 1 = 0x20.
      assertArrayEquals(new int[] {0x101820, 0x283038, 0x283038, 0x283038}, plain.pixels);
      Bitmap.load("/keyed.bmp").drawInto(buffer, 0, 0);
      // Red over grey gives (255 + 17) >> 1 = 0x88 and (0 + 17) >> 1 = 0x08. The magenta index at
      // (0, 1) still leaves grey.
      assertArrayEquals(new int[] {0x880808, 0x088808, GREY, GREY, 0x880808, GREY}, buffer.pixels);
   }

   @Test
   public void drawsOpaquePngThroughTheClip() {
      PixelBuffer buffer = grey(2, 2);
      // Only column 1 is open, so column 0 keeps its grey.
      buffer.setClip(1, 0, 1, 2);
      Bitmap.load("/opaque.png").drawInto(buffer, 0, 0);
      assertArrayEquals(new int[] {GREY, 0xFF00F800, GREY, 0xFFF8F8F8}, buffer.pixels);
   }
}
