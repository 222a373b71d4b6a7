package splash;

/** What SplashController hands the loaded splash image to. */
public interface SplashListener {
}
