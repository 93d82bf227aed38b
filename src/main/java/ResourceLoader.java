/*
 * Opens resources through this class's class path and turns a missing one into an IOException.
 * Image loading falls back to a given image on any failure.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the application's own resources from its JAR.
 */
final class ResourceLoader {
   /**
    * getResourceAsStream answers null for a missing resource; callers expect an IOException.
    */
   static InputStream openStream(String name) throws IOException {
      InputStream stream = ResourceLoader.class.getResourceAsStream(name);
      if (stream == null) {
         throw new IOException("No resource " + name);
      }
      return stream;
   }

   /**
    * Gives back fallback when the resource is missing or is no image the phone can decode.
    */
   static Image loadImage(String name, Image fallback) {
      try {
         InputStream stream = openStream(name);
         try {
            return Image.createImage(stream);
         } finally {
            // The stream is closed whether decoding succeeds or throws.
            stream.close();
         }
      } catch (Exception e) {
         return fallback;
      }
   }
}
