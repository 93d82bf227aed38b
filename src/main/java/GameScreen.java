/*
 * Paints by having a Renderer compose the background and a centred sprite into an off-screen
 * PixelBuffer the size of the canvas, then copying the whole buffer to the Graphics.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the frame that a Renderer composes from the game's images: the background at the top
 * left, the sprite in the middle.
 */
final class GameScreen extends Canvas {
   private final PixelBuffer frame = new PixelBuffer(getWidth(), getHeight());
   private final Renderer renderer;

   GameScreen() {
      Bitmap sprite = Bitmap.load("/sprite.png");
      // The sprite is loaded first so its size can centre it: a 240-wide canvas and a 32-wide
      // sprite give x = 104. Four slices split each frame into four bands.
      renderer = new Renderer(frame, 4, new Bitmap[] {Bitmap.load("/background.bmp"), sprite},
            new int[] {0, (frame.width - sprite.getWidth()) / 2},
            new int[] {0, (frame.height - sprite.getHeight()) / 2});
   }

   protected final void paint(Graphics g) {
      renderer.render();
      frame.drawTo(g, 0, 0, 0, 0, frame.width, frame.height);
   }
}
