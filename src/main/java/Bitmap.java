/*
 * Loads an image resource into one of two in-memory forms and draws it into a PixelBuffer. load
 * reads the first two bytes to choose a decoder: BmpReader supplies 8-bit palette indices and a
 * palette, and the platform Image decoder yields 16-bit packed pixels plus an optional per-pixel
 * alpha array. drawInto clips to the target's clip rectangle and then picks a loop by which form
 * is present. For translucent output it uses the static blend state in BmpReader. A failed decode
 * leaves a Bitmap of width zero, which drawInto skips.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Bitmap {
   int width;
   int height;
   /**
    * One byte per pixel, row-major, read as an unsigned index into palette; set only on the
    * BmpReader path.
    */
   private byte[] paletteIndices;
   private int[] palette;
   /**
    * Row-major 5-5-5 pixels with red in bits 10-14, green in 5-9 and blue in 0-4. Bit 15 is set
    * when the source alpha is at least 128. Set only on the Image path.
    */
   private short[] packedPixels;
   /**
    * Per-pixel alpha halved to 0-127, or -128 (read as 128) for pixels before the first non-opaque
    * one; stays null when every pixel has alpha 255.
    */
   private byte[] alpha;
   private boolean hasColorKey;

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public static Bitmap load(String filename) {
      try {
         // Only two bytes are read here; the stream is closed and the chosen decoder opens the
         // file again.
         InputStream stream = ResourceLoader.openStream(filename);
         int magic1 = stream.read();
         int magic2 = stream.read();
         stream.close();
         Bitmap texture = new Bitmap();
         if (magic1 == 66 && magic2 == 77) {
            BmpReader bmp = BmpReader.load(filename);
            if (bmp == null) {
               // A null reader result returns the empty Bitmap; only an exception makes load
               // return null.
               return texture;
            }

            texture.width = bmp.width;
            texture.height = bmp.height;
            texture.paletteIndices = bmp.indices;
            texture.palette = bmp.palette;
            // Check if palette has transparent color (magenta = 0xFF00FF)
            for (int i = 0; i < texture.palette.length; ++i) {
               if (texture.palette[i] == 16711935) {
                  texture.hasColorKey = true;
                  break;
               }
            }
         } else {
            Image image = ResourceLoader.loadImage(filename, null);
            if (image == null) {
               return texture;
            }

            texture.width = image.getWidth();
            texture.height = image.getHeight();
            // getRGB is read in chunks of at most 16384 ints so the temporary buffer stays
            // bounded. For 200x100 the values are chunkSize 16384, rowsPerChunk 81 and numChunks
            // 2: rows 0-80 come first, then the remaining 19.
            int chunkSize = texture.width * texture.height;
            if (chunkSize > 16384) {
               chunkSize = 16384;
            }

            int rowsPerChunk = chunkSize / texture.width;
            int numChunks = (texture.height + rowsPerChunk - 1) / rowsPerChunk;
            int remainingRows = texture.height;
            int currentPixel = 0;
            int startRow = 0;
            texture.packedPixels = new short[texture.width * texture.height];
            int[] rgbBuffer = new int[chunkSize];
            int pixelAlpha;
            int pixelOffset;
            int x;
            for (int chunk = 0; chunk < numChunks; ++chunk) {
               pixelOffset = 0;
               image.getRGB(rgbBuffer, 0, texture.width, 0, startRow, texture.width, rowsPerChunk);

               for (int row = 0; row < rowsPerChunk; ++row) {
                  for (int col = 0; col < texture.width; ++col) {
                     int argb = rgbBuffer[pixelOffset++];
                     pixelAlpha = (argb & -16777216) >>> 24;
                     // The array is allocated at the first pixel whose alpha is not 255. Earlier
                     // pixels were opaque, so they are back-filled with -128, which gives full
                     // source weight when drawn.
                     if (texture.alpha == null) {
                        if (pixelAlpha != 255) {
                           texture.alpha = new byte[texture.width * texture.height];

                           for (x = 0; x < currentPixel; ++x) {
                              texture.alpha[x] = -128;
                           }

                           texture.alpha[currentPixel] = (byte)(pixelAlpha >> 1);
                        }
                     } else {
                        texture.alpha[currentPixel] = (byte)(pixelAlpha >> 1);
                     }

                     // Keeps the top 5 bits of each channel. For 0xFF0000FF, blue gives 0xF8 >> 3
                     // = 0x1F. The sign bit shifted right 16 sign-extends to 0xFFFF8000, so the
                     // short is 0x801F.
                     texture.packedPixels[currentPixel++] =
                           // Red bits
                           (short)((argb & 16252928) >> 9 |
                                 // Green bits  
                                 (argb & 63488) >> 6 |
                                 // Blue bits
                                 (argb & 248) >> 3 |
                                 // Alpha bit
                                 (argb & Integer.MIN_VALUE) >> 16);
                  }
               }

               remainingRows -= rowsPerChunk;
               startRow += rowsPerChunk;
               // Shrinking rowsPerChunk for the last, shorter chunk keeps getRGB inside the image
               // height.
               if (remainingRows < rowsPerChunk) {
                  rowsPerChunk = remainingRows;
               }
            }
         }

         return texture;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * offsetX and offsetY count source columns and rows cut off at the left and top; limitX and
    * limitY give the visible size. With x = -5, clipLeft 0, clipRight 100 and width 20, offsetX is
    * 5, x becomes 0 and limitX is 15.
    */
   final void drawInto(PixelBuffer targetBuffer, int x, int y) {
      int offsetX = 0;
      int offsetY = 0;
      if (x < targetBuffer.clipLeft) {
         offsetX = targetBuffer.clipLeft - x;
         x = targetBuffer.clipLeft;
      }

      int limitX = targetBuffer.clipRight - x;
      if (limitX + offsetX > this.width) {
         limitX = this.width - offsetX;
      }
      // A width of zero, as in a Bitmap whose load failed, always returns here.
      if (limitX <= 0) {
         return;
      }
      if (y < targetBuffer.clipTop) {
         offsetY = targetBuffer.clipTop - y;
         y = targetBuffer.clipTop;
      }

      int limitY = targetBuffer.clipBottom - y;
      if (limitY + offsetY > this.height) {
         limitY = this.height - offsetY;
      }
      if (limitY <= 0) {
         return;
      }

      int[] targetPixels = targetBuffer.pixels;
      if (this.alpha != null && this.packedPixels != null) {
         // BmpReader's static alpha and inverseAlpha are overwritten per pixel, so they are saved
         // and restored for later blend calls.
         int savedAlpha = BmpReader.alpha;
         int savedInverseAlpha = BmpReader.inverseAlpha;

         for (int rowY = 0; rowY < limitY; ++rowY) {
            int sourceIndex = (offsetY + rowY) * this.width + offsetX;
            int destIndex = (y + rowY) * targetBuffer.width + x;

            for (int colX = 0; colX < limitX; ++colX) {
               short packedColor = this.packedPixels[sourceIndex++];
               // Puts each 5-bit field back at the top of its 8-bit channel with the low 3 bits
               // zero, so 0x801F becomes 0x0000F8.
               int finalColor = (packedColor << 9 & 16252928) | 
                               (packedColor << 6 & 63488) | 
                               (packedColor << 3 & 248);

               // Pixels without bit 15 (source alpha below 128) are skipped. For the rest the
               // weights are alpha and 128 - alpha, so a stored 128 gives inverseAlpha 0.
               if ((packedColor & 32768) == 32768) {
                  // sourceIndex already points past the current pixel
                  BmpReader.alpha = this.alpha[sourceIndex - 1] & 255;
                  BmpReader.inverseAlpha = 128 - BmpReader.alpha;
                  targetPixels[destIndex] = BmpReader.blend(finalColor, targetPixels[destIndex]);
               }

               ++destIndex;
            }
         }

         BmpReader.alpha = savedAlpha;
         BmpReader.inverseAlpha = savedInverseAlpha;
      } else if (this.paletteIndices != null) {
         int sourceY;
         int sourceIndex;
         int destIndex;
         int sourceX;
         if (BmpReader.blending) {
            if (!this.hasColorKey) {
               for (sourceY = 0; sourceY < limitY; ++sourceY) {
                  sourceIndex = (offsetY + sourceY) * this.width + offsetX;
                  destIndex = (y + sourceY) * targetBuffer.width + x;

                  for (sourceX = 0; sourceX < limitX; ++sourceX) {
                     // & 255 turns the signed byte into an index 0-255.
                     targetPixels[destIndex] = BmpReader.blend(this.palette[this.paletteIndices[sourceIndex++] & 255], targetPixels[destIndex]
                     );
                     ++destIndex;
                  }
               }
            } else {
               for (sourceY = 0; sourceY < limitY; ++sourceY) {
                  sourceIndex = (offsetY + sourceY) * this.width + offsetX;
                  destIndex = (y + sourceY) * targetBuffer.width + x;

                  for (sourceX = 0; sourceX < limitX; ++sourceX) {
                     int paletteColor = this.palette[this.paletteIndices[sourceIndex++] & 255];
                     if (paletteColor != 16711935) {
                        targetPixels[destIndex] = BmpReader.blend(paletteColor, targetPixels[destIndex]);
                     }

                     ++destIndex;
                  }
               }
            }
         } else if (!this.hasColorKey) {
            // Opaque rendering with direct palette lookup
            for (sourceY = offsetY; sourceY < offsetY + limitY; sourceY++) {
               sourceIndex = sourceY * this.width + offsetX;
               destIndex = (y + sourceY - offsetY) * targetBuffer.width + x;
               for (sourceX = offsetX; sourceX < offsetX + limitX; sourceX++) {
                  // sourceIndex already includes offsetX, so sourceX - offsetX is the column
                  // within the visible span.
                  targetPixels[destIndex++] = palette[paletteIndices[sourceIndex + (sourceX - offsetX)] & 0xFF];
               }
            }
         } else {
            // Color key version - check for transparent color
            for (sourceY = offsetY; sourceY < offsetY + limitY; sourceY++) {
               sourceIndex = sourceY * this.width + offsetX;
               destIndex = (y + sourceY - offsetY) * targetBuffer.width + x;
               for (sourceX = offsetX; sourceX < offsetX + limitX; sourceX++) {
                  int color = palette[paletteIndices[sourceIndex + (sourceX - offsetX)] & 0xFF];
                  // Only render if not transparent color
                  if (color != 0xFF00FF) {
                     targetPixels[destIndex] = color;
                  }
                  destIndex++;
               }
            }
         }
      } else {
         // With packed pixels and no alpha array, pixels with bit 15 are written with alpha forced
         // to 0xFF and the others are left unchanged, a one-bit mask.
         for (int sourceY = 0; sourceY < limitY; ++sourceY) {
            int sourceIndex = (offsetY + sourceY) * this.width + offsetX;
            int destIndex = (y + sourceY) * targetBuffer.width + x;

            for (int sourceX = 0; sourceX < limitX; ++sourceX) {
               short packed = this.packedPixels[sourceIndex++];
               if ((packed & 0x8000) == 0x8000) {
                  targetPixels[destIndex] =
                        0xff000000 | packed << 9 & 16252928 | 
                        packed << 6 & 63488 | packed << 3 & 248;
               }

               ++destIndex;
            }
         }
      }
   }
}
