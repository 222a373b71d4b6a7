/*
 * Adds nothing to CountdownPresenter; it only passes the view to its constructor.
 */
package login;

public class SimpleCountdownPresenter<T extends LandingView> extends CountdownPresenter {

    public SimpleCountdownPresenter(LandingView view) {
        super(view);
    }

}
