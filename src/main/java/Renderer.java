/**
 * Draws one frame into a PixelBuffer: clears it in the frame's current colour, then draws each
 * Bitmap at its own position, in order. render() splits the work into horizontal bands, one
 * RenderThread a band.
 */
final class Renderer {
   private final PixelBuffer frame;
   /**
    * The number of bands, and of threads started by each render().
    */
   private final int slices;
   private final Bitmap[] bitmaps;
   /**
    * Parallel to bitmaps: entry i is where bitmaps[i] is drawn.
    */
   private final int[] bitmapX;
   private final int[] bitmapY;

   Renderer(PixelBuffer frame, int slices, Bitmap[] bitmaps, int[] bitmapX, int[] bitmapY) {
      this.frame = frame;
      this.slices = slices;
      this.bitmaps = bitmaps;
      this.bitmapX = bitmapX;
      this.bitmapY = bitmapY;
   }

   /**
    * Returns once every band is drawn, with the frame's clip as the whole buffer.
    */
   final void render() {
      RenderThread[] threads = new RenderThread[slices];
      for (int i = 0; i < slices; ++i) {
         // Each thread gets its band index and this Renderer.
         threads[i] = new RenderThread(i, this);
         threads[i].start();
      }
      try {
         for (int i = 0; i < slices; ++i) {
            threads[i].join();
         }
      } catch (InterruptedException e) {
         // An interrupted paint shows what the slices have drawn so far.
      }
      // The slices leave the clip on their own band, so it is widened again for later drawing.
      frame.setClip(0, 0, frame.width, frame.height);
   }

   /**
    * The frame's clip and BmpReader's blend weights are shared by all slices, and drawInto changes
    * the weights pixel by pixel, so the slices take turns.
    */
   final synchronized void renderSlice(int index) {
      // Rounded up so the bands cover every row: height 250 with 4 slices gives 63, and the last
      // band, from 189, is cut to the buffer by setClip.
      int bandHeight = (frame.height + slices - 1) / slices;
      frame.setClip(0, index * bandHeight, frame.width, bandHeight);
      // The fill spans the whole buffer, but the clip limits it to this band, in the frame's
      // current colour.
      frame.fillRect(0, 0, frame.width, frame.height);
      for (int i = 0; i < bitmaps.length; ++i) {
         bitmaps[i].drawInto(frame, bitmapX[i], bitmapY[i]);
      }
   }
}
