/*
 * Installs a MicroEmulator device built from J2SE display, font and input classes and a display
 * component without a window, so MIDP Image, Graphics and Canvas code can run under plain JUnit.
 * Because start is synchronized and checks the ready flag, several tests may call it and the
 * device is set up once.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's headless device once, so that Image and Graphics work in tests.
 */
final class Phone {
   private static boolean ready;

   static synchronized void start() throws Exception {
      if (ready) {
         return;
      }
      // The context hands the device its display, input, fonts and resources; each part is made
      // once per context.
      EmulatorContext context = new EmulatorContext() {
         private final DisplayComponent displayComponent = new NoUiDisplayComponent();
         private final InputMethod inputMethod = new J2SEInputMethod();
         private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
         private final FontManager fontManager = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() {
            return displayComponent;
         }

         public InputMethod getDeviceInputMethod() {
            return inputMethod;
         }

         public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
         }

         public FontManager getDeviceFontManager() {
            return fontManager;
         }

         public InputStream getResourceAsStream(String name) {
            // Resources resolve against Phone's class path, where the tests' images are found.
            return Phone.class.getResourceAsStream(name);
         }

         // Requests to open URLs are declined.
         public boolean platformRequest(String url) {
            return false;
         }
      };
      // The device is created from the default descriptor location through Phone's class loader.
      DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
            DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
      // Set only after creation succeeds, so a failed setup is tried again on the next call.
      ready = true;
   }
}
