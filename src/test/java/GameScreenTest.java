/*
 * Paints a real GameScreen into an off-screen Image on the emulated device and compares four
 * pixels: the background's last corner, the clear colour just past it and just left of the sprite,
 * and the sprite's first pixel.
 */
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public final class GameScreenTest {
   @Test
   public void paintsTheBackgroundAndTheSpriteBlendedInTheMiddle() throws Exception {
      Phone.start();
      GameScreen screen = new GameScreen();
      int width = screen.getWidth();
      int height = screen.getHeight();
      Image image = Image.createImage(width, height);
      screen.paint(image.getGraphics());
      int[] shown = new int[width * height];
      image.getRGB(shown, 0, width, 0, 0, width, height);
      // The grey 64x64 background at the top left; the 32x32 half-transparent white sprite over
      // the black clear colour from the middle less half its size.
      int spriteCorner = (height - 32) / 2 * width + (width - 32) / 2;
      assertArrayEquals(new int[] {0xFF808080, 0xFF000000, 0xFF000000, 0xFF7C7C7C},
            new int[] {shown[63 * width + 63], shown[64 * width + 64], shown[spriteCorner - 1], shown[spriteCorner]});
   }
}
