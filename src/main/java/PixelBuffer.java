/*
 * Holds a row-major ARGB int array with row stride width, plus a clip rectangle and a current
 * color used by the drawing methods. The constructor sets the clip to the whole buffer, and
 * setClip narrows it. fillRect, drawRect, drawLine and blit write only inside the clip. fillRect
 * blends through BmpReader's shared static state when BmpReader.blending is set. drawTo hands a
 * region of the array to a Graphics.
 */
import javax.microedition.lcdui.Graphics;

public final class PixelBuffer {
   public int[] pixels;
   public int width;
   public int height;
   /**
    * Clip edges are half-open: left and top are inclusive, right and bottom exclusive.
    */
   public int clipLeft;
   public int clipTop;
   public int clipRight;
   public int clipBottom;
   /**
    * RGB with the top byte zero, set by setColor.
    */
   int color;

   public PixelBuffer(int width, int height) {
      this.width = width;
      clipRight = width;
      this.height = height;
      clipBottom = height;
      pixels = new int[this.width * this.height];
   }

   /**
    * Clamps the rectangle to the buffer, and one wholly outside becomes empty. On a 240x320
    * buffer, setClip(-10, 5, 30, 400) gives clipLeft 0, clipRight 20, clipTop 5 and clipBottom
    * 320.
    */
   public final void setClip(int x, int y, int w, int h) {
      if (x < 0) {
         w += x;
         x = 0;
      }
      if (y < 0) {
         h += y;
         y = 0;
      }
      if (x + w > width) {
         w = width - x;
      }
      if (y + h > height) {
         h = height - y;
      }
      if (w < 0 || h < 0) {
         h = 0;
         w = 0;
      }
      clipLeft = x;
      clipTop = y;
      clipRight = clipLeft + w;
      clipBottom = clipTop + h;
   }

   public final void drawTo(Graphics display, int x, int y, int srcX, int srcY, int w, int h) {
      // The offset selects (srcX, srcY), width is the scan length, and false tells drawRGB to
      // ignore the alpha byte.
      display.drawRGB(pixels, srcY * width + srcX, width, x, y, w, h, false);
   }

   public final void setColor(int red, int green, int blue) {
      // Components are not masked, so each must be 0-255 to keep the value plain RGB.
      color = red << 16 | green << 8 | blue;
   }

   public final void fillRect(int x, int y, int w, int h) {
      if (x < clipLeft) {
         w -= clipLeft - x;
         x = clipLeft;
      }
      if (y < clipTop) {
         h -= clipTop - y;
         y = clipTop;
      }
      // After left or top trimming, w or h may be zero or negative; the loops below then run zero
      // times.
      if (x + w > clipRight)
         if ((w = clipRight - x) <= 0)
            return;
      if (y + h > clipBottom)
         if ((h = clipBottom - y) <= 0)
            return;

      // Start at the top-left pixel of the rectangle
      int startPos = y * width + x;

      // Check if alpha blending is needed
      if (BmpReader.blending) {
         for (int row = 0; row < h; row++) {
            int currentPos = startPos + row * width;
            for (int col = 0; col < w; col++) {
               // Apply alpha blending for each pixel
               pixels[currentPos] = BmpReader.blend(color, pixels[currentPos]);
               currentPos++;
            }
         }
      } else {
         // Simple color fill without blending
         for (int row = 0; row < h; row++) {
            int currentPos = startPos + row * width;
            for (int col = 0; col < w; col++) {
               pixels[currentPos++] = color;
            }
         }
      }
   }

   // Draws only the 4 borders of the rect
   public final void drawRect(int x, int y, int w, int h) {
      // Side columns cover h - 2 rows from y + 1, so only the top and bottom rows draw the
      // corners; with h below 3 the sides are empty.
      fillRect(x, y + 1, 1, h - 2);
      fillRect(x, y, w, 1);
      fillRect(x + w - 1, y + 1, 1, h - 2);
      fillRect(x, y + h - 1, w, 1);
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      // Skip only a line that lies wholly outside the clip area while starting inside it
      if ((x1 >= clipLeft || x2 >= clipLeft) && (y1 >= clipTop || y2 >= clipTop) && (x1 < clipRight || x2 < clipRight) && (y1 < clipBottom || y2 < clipBottom) || x1 < clipLeft || x1 > clipRight || y1 < clipTop || y1 > clipBottom) {
         // Bresenham's line algorithm
         int dy = y2 - y1;
         int dx = x2 - x1;
         int rowStep;
         int sy;
         if (dy < 0) {
            dy = -dy;
            // rowStep moves currentPos by one row in the flat array, so the index follows currentY
            // without a multiply.
            rowStep = -width;
            sy = -1;
         } else {
            rowStep = width;
            sy = 1;
         }
         int sx;
         if (dx < 0) {
            dx = -dx;
            sx = -1;
         } else {
            sx = 1;
         }
         // Doubling the deltas keeps the error term an integer.
         int dy2 = dy << 1;
         int dx2 = dx << 1;

         // Start at the first point
         int currentX = x1;
         int currentY = y1;
         // currentPos may lie outside the array while the line is off-buffer; it is written only
         // after the bounds test passes.
         int currentPos = currentY * width + currentX;

         // Draw the starting point
         if (currentX >= 0 && currentY >= 0 && currentX < width && currentY < height && currentX >= clipLeft && currentX < clipRight && currentY >= clipTop && currentY < clipBottom) {
            pixels[currentPos] = color;
         }

         if (dx2 > dy2) {
            // Mostly horizontal: step along x
            int err = dy2 - (dx2 >> 1);
            while (currentX != x2) {
               if (err >= 0) {
                  currentPos += rowStep;
                  currentY += sy;
                  err -= dx2;
               }
               currentPos += sx;
               currentX += sx;
               err += dy2;

               // Check if the point is within the clipping bounds and the pixel buffer
               if (currentX >= 0 && currentY >= 0 && currentX < width && currentY < height && currentX >= clipLeft && currentX < clipRight && currentY >= clipTop && currentY < clipBottom) {
                  pixels[currentPos] = color;
               }
            }
         } else {
            // Mostly vertical: step along y
            int err = dx2 - (dy2 >> 1);
            while (currentY != y2) {
               if (err >= 0) {
                  currentPos += sx;
                  currentX += sx;
                  err -= dy2;
               }
               currentPos += rowStep;
               currentY += sy;
               err += dx2;

               // Check if the point is within the clipping bounds and the pixel buffer
               if (currentX >= 0 && currentY >= 0 && currentX < width && currentY < height && currentX >= clipLeft && currentX < clipRight && currentY >= clipTop && currentY < clipBottom) {
                  pixels[currentPos] = color;
               }
            }
         }
      }
   }

   /**
    * Copies all of src to (destX, destY), limited to this buffer's clip and src's size. It
    * overwrites pixels without blending.
    */
   public final void blit(PixelBuffer src, int destX, int destY) {
      // The copy starts as the whole source and shrinks to the destination clip, then to the
      // source bounds. A 50x40 source at destX -10 with clipLeft 0 copies 40 columns from srcX 10
      // to x 0.
      int clipWidth = src.width;
      int clipHeight = src.height;
      int srcX = 0;
      int srcY = 0;
      int actualDestX = destX;
      int actualDestY = destY;

      PixelBuffer source = src;
      PixelBuffer dest = this;

      // Clip to destination bounds
      if (actualDestX < dest.clipLeft) {
         clipWidth -= dest.clipLeft - actualDestX;
         srcX += dest.clipLeft - actualDestX;
         actualDestX = dest.clipLeft;
      }
      if (actualDestY < dest.clipTop) {
         clipHeight -= dest.clipTop - actualDestY;
         srcY += dest.clipTop - actualDestY;
         actualDestY = dest.clipTop;
      }
      if (actualDestX + clipWidth > dest.clipRight) {
         clipWidth = dest.clipRight - actualDestX;
      }
      if (actualDestY + clipHeight > dest.clipBottom) {
         clipHeight = dest.clipBottom - actualDestY;
      }
      if (srcX < 0) {
         clipWidth += srcX;
         actualDestX -= srcX;
         srcX = 0;
      }
      if (srcY < 0) {
         clipHeight += srcY;
         actualDestY -= srcY;
         srcY = 0;
      }
      if (srcX + clipWidth > source.width) {
         clipWidth = source.width - srcX;
      }
      if (srcY + clipHeight > source.height) {
         clipHeight = source.height - srcY;
      }

      if (clipWidth > 0 && clipHeight > 0) {
         // Get direct access to pixel arrays
         int[] srcPixels = source.pixels;
         int srcWidth = source.width;
         int destWidth = dest.width;

         // Directly copy pixels
         for (int y = 0; y < clipHeight; y++) {
            int srcPos = srcX + (srcY + y) * srcWidth;
            int destPos = actualDestX + (actualDestY + y) * destWidth;
            for (int x = 0; x < clipWidth; x++) {
               dest.pixels[destPos++] = srcPixels[srcPos++];
            }
         }
      }
   }
}
