/*
 * Each call to startApp makes a new GameScreen the current display; pausing and destroying need no
 * work.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the game's screen.
 */
public final class Game extends MIDlet {
   protected final void startApp() {
      Display.getDisplay(this).setCurrent(new GameScreen());
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
