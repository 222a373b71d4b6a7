/*
 * Implements a Runnable that deletes the "announcements" subdirectory of the log directory, with
 * all of its contents, if that directory exists. A FileNotFoundException is logged through
 * AppUpgrader's logger instead of being thrown.
 */
package com.evernote.util;

import java.io.File;
import java.io.FileNotFoundException;

class AnnouncementsCleaner implements Runnable {

  @Override
  public void run() {
    File directory;
    try {
      directory = new File(Global.file().getLogDir() + "/announcements");
      if (directory.exists()) {
        AppUpgrader.log.info("deleteAnnouncementsDirectoryIfExist() path = " + directory.getPath(), null);
        // Runs only when the directory exists, so a missing directory causes neither logging nor
        // deletion.
        FileUtils.deleteRecursively(directory);
      }
    } catch (FileNotFoundException e) {
      AppUpgrader.log.info("Failed to delete annoucements dir", e);
    }
  }
}
