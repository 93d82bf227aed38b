/*
 * Renders three bitmaps over a 256x256 frame with one slice and with four, checks that the clip
 * covers the whole buffer afterwards, and requires the sliced frame to match the one-slice frame
 * pixel for pixel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public final class RendererTest {
   private static PixelBuffer render(int slices) {
      PixelBuffer frame = new PixelBuffer(256, 256);
      frame.setColor(0x11, 0x11, 0x11);
      Bitmap[] bitmaps = {Bitmap.load("/keyed.bmp"), Bitmap.load("/veil.png"), Bitmap.load("/plain.bmp")};
      new Renderer(frame, slices, bitmaps, new int[] {1, 0, 6}, new int[] {3, 1, 255}).render();
      assertArrayEquals(new int[] {0, 0, 256, 256},
            new int[] {frame.clipLeft, frame.clipTop, frame.clipRight, frame.clipBottom});
      return frame;
   }

   @Test
   public void rendersTheSameFrameInSlicesAsInOne() throws Exception {
      Phone.start();
      PixelBuffer whole = render(1);
      // The clear colour, then a white veil at weight 96 over it and over keyed.bmp's green at
      // (3, 4), and plain.bmp on top at (6, 255).
      assertEquals(0x111111, whole.pixels[0]);
      assertEquals(0xBEBEBE, whole.pixels[256 + 1]);
      // Green under the veil gives (248 * 96) >> 7 = 186 (0xBA) and (248 * 96 + 255 * 32) >> 7 =
      // 249 (0xF9).
      assertEquals(0xBAF9BA, whole.pixels[4 * 256 + 3]);
      assertEquals(0x102030, whole.pixels[255 * 256 + 6]);
      // Repeated so that a difference depending on thread timing has many chances to show.
      for (int i = 0; i < 20; ++i) {
         assertArrayEquals(whole.pixels, render(4).pixels);
      }
   }
}
