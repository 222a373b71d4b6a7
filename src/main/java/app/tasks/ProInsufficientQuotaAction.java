/*
 * Confirm-button action that OcrManager passes to the professional insufficient-quota dialog.
 */
package app.tasks;

class ProInsufficientQuotaAction implements Runnable {

    ProInsufficientQuotaAction(OcrManager manager) {
    }

    @Override
    public void run() {
    }
}
