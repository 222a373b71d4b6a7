package notestore;

import java.util.List;

/** What came of a {@link PermissionUpdate}: the changes that failed, with why; none when all were made. */
public class PermissionResult {
    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }
}
