/*
 * Exercises PixelBuffer's clip clamping, fills, outlines, lines, blits and copying to a Graphics,
 * each checked against whole pixel arrays. Blend weights are static and shared, so the After
 * method restores them for each next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public final class PixelBufferTest {
   @After
   public void stopBlending() {
      BmpReader.blending = false;
      BmpReader.alpha = 128;
      BmpReader.inverseAlpha = 0;
   }

   /**
    * Values 1 to n make each pixel's source position readable in the result.
    */
   private static PixelBuffer numbered(int width, int height) {
      PixelBuffer buffer = new PixelBuffer(width, height);
      for (int i = 0; i < buffer.pixels.length; ++i) {
         buffer.pixels[i] = i + 1;
      }
      return buffer;
   }

   @Test
   public void clampsTheClipToTheBuffer() {
      PixelBuffer buffer = new PixelBuffer(100, 100);
      // Left is clamped from -10 to 0, while right stays at -10 + 30 = 20 and bottom at 5 + 20 =
      // 25.
      buffer.setClip(-10, 5, 30, 20);
      assertArrayEquals(new int[] {0, 5, 20, 25},
            new int[] {buffer.clipLeft, buffer.clipTop, buffer.clipRight, buffer.clipBottom});
      // A clip wholly right of the buffer is empty, so the fill below writes nothing.
      buffer.setClip(150, 0, 10, 10);
      assertEquals(buffer.clipLeft, buffer.clipRight);
      buffer.setColor(255, 255, 255);
      buffer.fillRect(0, 0, 100, 100);
      assertEquals(0, buffer.pixels[0]);
   }

   @Test
   public void fillsAndOutlinesRectanglesInsideTheClip() {
      PixelBuffer buffer = new PixelBuffer(4, 3);
      buffer.setClip(1, 0, 3, 2);
      buffer.setColor(255, 128, 0);
      // The oversized rectangle fills only clip columns 1 to 3 of rows 0 and 1.
      buffer.fillRect(-5, -5, 20, 20);
      assertArrayEquals(new int[] {0, 0xFF8000, 0xFF8000, 0xFF8000, 0, 0xFF8000, 0xFF8000, 0xFF8000, 0, 0, 0, 0},
            buffer.pixels);

      // Blended at half weight over black, each corner is written once.
      buffer = new PixelBuffer(4, 4);
      buffer.setColor(255, 255, 255);
      BmpReader.blending = true;
      BmpReader.alpha = 64;
      BmpReader.inverseAlpha = 64;
      buffer.drawRect(0, 0, 4, 4);
      // White at weight 64 over black is (255 * 64) >> 7 = 127 per channel.
      int e = 0x7F7F7F;
      assertArrayEquals(new int[] {e, e, e, e, e, 0, 0, e, e, 0, 0, e, e, e, e, e}, buffer.pixels);
   }

   @Test
   public void drawsLinesEndToEnd() {
      PixelBuffer buffer = new PixelBuffer(5, 4);
      buffer.setColor(0, 0, 9);
      buffer.drawLine(0, 0, 4, 2);
      // Both endpoints of each line are set, including (4, 3) and (3, 0) of this one, drawn
      // upwards.
      buffer.drawLine(4, 3, 3, 0);
      assertArrayEquals(new int[] {9, 0, 0, 9, 0, 0, 9, 9, 9, 0, 0, 0, 0, 9, 9, 0, 0, 0, 0, 9},
            buffer.pixels);
   }

   @Test
   public void blitsIntoTheClip() {
      PixelBuffer dest = new PixelBuffer(3, 3);
      dest.setClip(0, 0, 2, 3);
      dest.blit(numbered(2, 2), -1, 1);
      // Source column 0 falls left of the buffer, so column 1's values 2 and 4 land at x = 0 in
      // rows 1 and 2.
      assertArrayEquals(new int[] {0, 0, 0, 2, 0, 0, 4, 0, 0}, dest.pixels);
   }

   @Test
   public void showsAPartOfTheBufferOnAGraphics() throws Exception {
      Phone.start();
      Image image = Image.createImage(3, 3);
      numbered(4, 4).drawTo(image.getGraphics(), 1, 1, 2, 1, 2, 2);
      int[] shown = new int[9];
      image.getRGB(shown, 0, 3, 0, 0, 3, 3);
      int w = 0xFFFFFFFF;
      // The numbered buffer's 2x2 block at (2, 1), values 7, 8, 11 and 12, lands at (1, 1) of the
      // white image with an opaque alpha byte.
      assertArrayEquals(new int[] {w, w, w, w, 0xFF000007, 0xFF000008, w, 0xFF00000B, 0xFF00000C}, shown);
   }
}
