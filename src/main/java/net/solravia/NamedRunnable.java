/*
 * Runnable that gives the current thread a formatted name while execute runs and restores the
 * previous name afterwards, even if execute throws.
 */
package net.solravia;

import java.util.Locale;

public abstract class NamedRunnable implements Runnable {
  protected final String threadName;

  public NamedRunnable(String format, Object... args) {
    // Formats with Locale.US so digits do not vary with the device locale; ("worker %d", 3) gives
    // "worker 3".
    this.threadName = String.format(Locale.US, format, args);
  }

  /**
   * Final so subclasses put their work in execute and cannot skip the rename and restore.
   */
  @Override
  public final void run() {
    String oldName = Thread.currentThread().getName();
    Thread.currentThread().setName(threadName);
    try {
      execute();
    } finally {
      Thread.currentThread().setName(oldName);
    }
  }

  protected abstract void execute();
}
