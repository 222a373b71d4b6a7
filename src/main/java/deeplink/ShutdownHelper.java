package deeplink;

import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.oem.OEMEngine;

import app.commengine.MessageManager;

/**
 * Shuts down the engine helpers.
 */
public class ShutdownHelper {

  /**
   * shuts down all the helpers.
   */
  public static void shutdownAll() {
    // There is no try/catch here, so an exception from one shutdown skips the helpers after it.
    MessageManager.getInstance().shutdown();
    GnomeEngine.getInstance().shutdown();
    OEMEngine.getInstance().shutdown();
  }
}
