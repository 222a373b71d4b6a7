/*
 * Confirm-button action that OcrManager passes to the business no-quota-left dialog.
 */
package app.tasks;

class BizNoQuotaAction implements Runnable {

    BizNoQuotaAction(OcrManager manager) {
    }

    @Override
    public void run() {
    }
}
