/*
 * Cancel-button action for OcrManager's dialog about images larger than 4M.
 */
package app.tasks;

class Exceed4MCancelAction implements Runnable {

    Exceed4MCancelAction(OcrManager manager) {
    }

    @Override
    public void run() {
    }

}
