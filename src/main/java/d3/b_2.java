package d3;

import com.evernote.client.Account;

import app.note.ServiceLevel;
import app.remoteconfig.ConfigManager;

/**
 * Whether a note can be saved as a template: template creation is on in the remote config, and a
 * personal template needs a signed-in account with a known service level.
 */
public class b_2 {

    public boolean c(ServiceLevel level, Account account) {
        return level != null && account.isSignedIn();
    }

    public boolean d() {
        return ConfigManager.getInstance().getValue("template_create_enabled", Boolean.TRUE);
    }
}
