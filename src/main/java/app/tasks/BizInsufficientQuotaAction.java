/*
 * Confirm-button action that OcrManager passes to the business insufficient-quota dialog.
 */
package app.tasks;

class BizInsufficientQuotaAction implements Runnable {

    BizInsufficientQuotaAction(OcrManager manager) {
    }

    @Override
    public void run() {
    }
}
