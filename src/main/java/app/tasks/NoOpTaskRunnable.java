package app.tasks;

/**
 * Runs from the professional no-quota dialog's OK button and does nothing.
 */
class NoOpTaskRunnable implements Runnable {

    NoOpTaskRunnable(OcrManager manager) {
    }

    @Override
    public void run() {
    }
}
