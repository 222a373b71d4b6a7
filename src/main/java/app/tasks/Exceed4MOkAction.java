/*
 * OK-button action for OcrManager's dialog about images larger than 4M.
 */
package app.tasks;

class Exceed4MOkAction implements Runnable {

    Exceed4MOkAction(OcrManager manager) {
    }

    @Override
    public void run() {
    }
}
