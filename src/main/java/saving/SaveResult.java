package saving;

public class SaveResult {
}
