/*
 * Stand-in for the app's server (see StandInServer): the utility service (<url>/shard/<shard>/utility).
 * It keeps what the app reports (marketing email requests, note-share events, promotions shown) on
 * the account, never offers the tier-selection display, and reads the chat invitations that the
 * message store sent and lets a signed-in account claim one.
 */
package server;

import app.requests.MarketingEmailPreference;
import app.requests.Promotion;
import app.requests.TsdEligibility;
import app.requests.TsdEligibilityInput;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import requests.ShareNoteEvent;

final class Utility extends ThriftEndpoint {
    private final StandInServer server;

    Utility(StandInServer server) {
        this.server = server;
    }

    @Override
    protected Map<Integer, Supplier<? extends TBase<?>>> argumentTypes(String method) {
        switch (method) {
            case "sendMarketingEmail":
                return Map.of(2, MarketingEmailPreference::new);
            case "insertShareNoteEventLog":
                return Map.of(1, ShareNoteEvent::new);
            case "getTsdEligibility":
                return Map.of(2, TsdEligibilityInput::new);
            case "getPromotionStatus":
            case "promotionsShown":
            case "fetchInviteDetails":
            case "claimMessageInvitation":
                return Collections.emptyMap();
            default:
                return null;
        }
    }

    @Override
    protected Object call(String method, Args args) throws TException, ParameterException, NoteSpec, IdentifierException {
        if (method.equals("insertShareNoteEventLog")) {
            ShareNoteEvent event = args.get(1);
            UserAccount account = account(event == null ? null : event.getAuthToken());
            synchronized (account) {
                account.sharedNoteEvents.add(event);
            }
            return null;
        }
        if (method.equals("fetchInviteDetails")) {
            // Read before signing in: the invitation's id is all it takes.
            return server.messageStore().invite(args.str(1));
        }
        UserAccount account = account(args.str(1));
        switch (method) {
            case "claimMessageInvitation":
                server.messageStore().claim(account, args.str(2));
                return null;
            case "sendMarketingEmail":
                MarketingEmailPreference preference = args.get(2);
                synchronized (account) {
                    account.marketingEmails.add(preference.getMarketingEmailType());
                }
                return null;
            case "getTsdEligibility":
                TsdEligibility eligibility = new TsdEligibility();
                eligibility.setShouldShowTsd(false);
                return eligibility;
            case "getPromotionStatus":
            case "promotionsShown":
                List<Object> ids = args.get(2);
                List<Promotion> promotions = new ArrayList<>();
                synchronized (account) {
                    for (Object id : ids == null ? List.of() : ids) {
                        if (method.equals("promotionsShown")) {
                            account.promotionsShown.add(new String((byte[]) id, java.nio.charset.StandardCharsets.UTF_8));
                        }
                        promotions.add(new Promotion());
                    }
                }
                return promotions;
            default:
                throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, method);
        }
    }

    private UserAccount account(String token) throws ParameterException {
        UserAccount account = server.accountForToken(token);
        if (account == null) {
            throw UserStore.refusal("authenticationToken");
        }
        return account;
    }
}
