/*
 * Stand-in for the app's server (see StandInServer): the user store. Sign-in is a plain check of
 * the password of an account registered in the stand-in; a wrong one is refused with
 * ParameterException(INVALID_AUTH, "password"), an unknown name with parameter "username". A
 * sign-in with a token (authenticateWithToken) takes a token this server issued. A member of a
 * business (StandInServer.addBusiness) gets the business service level and the business's id and
 * name with the user (others the basic level), and authenticateToBusiness answers it the business's
 * token, whose note store holds the business's notebooks. An account registered with an e-mail address
 * has it as its e-mail; every account may upload UPLOAD_LIMIT bytes a month, the cycle ending at the
 * start of the next month (what it uploaded the note store's sync state counts).
 */
package server;

import app.api.AuthParams;
import app.api.AuthenticationResult;
import app.api.BootstrapInfo;
import app.api.BootstrapProfile;
import app.api.ExpungeUserParam;
import app.api.IdentityInfo;
import app.api.IdentityResponse;
import app.api.IdentityType;
import app.api.LoginStatus;
import app.api.MarketingCardRequest;
import app.api.SessionCodeRequest;
import app.api.BootstrapSettings;
import app.api.TypedContent;
import app.api.UserUrls;
import app.api.UsernameOpenIdLogin;
import app.note.AccountSetting;
import app.note.ServiceLevel;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import errors.ErrorCode;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;
import types.Accounting;
import types.BusinessUserInfo;

final class UserStore extends ThriftEndpoint {
    /** How long a session token lasts. */
    static final long SESSION_LENGTH = 365L * 24 * 60 * 60 * 1000;
    /** The bytes each account may upload in a month. */
    static final long UPLOAD_LIMIT = 100L * 1024 * 1024;

    private final StandInServer server;

    UserStore(StandInServer server) {
        this.server = server;
    }

    @Override
    protected Map<Integer, Supplier<? extends TBase<?>>> argumentTypes(String method) {
        switch (method) {
            case "authenticateLongSessionV2":
                return Map.of(1, AuthParams::new);
            case "getLoginInfo":
                return Map.of(1, UsernameOpenIdLogin::new);
            case "expungeUser":
                return Map.of(2, ExpungeUserParam::new);
            case "verifyOnetimePassword":
                return Map.of(2, SessionCodeRequest::new);
            case "getMarketingPromotionCardV4":
                return Map.of(1, MarketingCardRequest::new);
            case "getBootstrapInfo":
            case "checkVersion":
            case "getUser":
            case "getUserUrls":
            case "refreshAuthentication":
            case "authenticateWithToken":
            case "authenticateToBusiness":
                return Collections.emptyMap();
            default:
                return null;
        }
    }

    @Override
    protected Object call(String method, Args args)
            throws TException, ParameterException, NoteSpec, IdentifierException {
        switch (method) {
            case "checkVersion":
                return Boolean.TRUE;
            case "authenticateLongSessionV2":
                return authenticate(args.get(1));
            case "getBootstrapInfo":
                return bootstrapInfo();
            case "getLoginInfo":
                return loginInfo(args.get(1));
            case "getUser":
                return user(account(args.str(1)));
            case "getUserUrls":
                return urls(account(args.str(1)));
            case "refreshAuthentication":
            case "authenticateWithToken":
                return result(account(args.str(1)));
            case "authenticateToBusiness":
                return businessResult(account(args.str(1)));
            case "expungeUser":
                return expunge(account(args.str(1)), args.get(2));
            case "verifyOnetimePassword":
                account(args.str(1));
                return verifyOnetimePassword(args.get(2));
            case "getMarketingPromotionCardV4":
                UserAccount holder = account(args.<MarketingCardRequest>get(1).getAuthToken());
                synchronized (holder) {
                    return new ArrayList<>(holder.promotions);
                }
            default:
                throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, method);
        }
    }

    /** Whether the code is the one sent under the session id, or, with none, any code sent; each code serves once. */
    private boolean verifyOnetimePassword(SessionCodeRequest request) {
        if (request == null || request.getCode() == null) {
            return false;
        }
        if (request.getSessionId() != null) {
            return server.oneTimeCodes.remove(request.getSessionId(), request.getCode());
        }
        return server.oneTimeCodes.values().remove(request.getCode());
    }

    private AuthenticationResult authenticate(AuthParams params) throws ParameterException {
        UserAccount account = params == null ? null : server.accountForName(params.getUsernameOrEmail());
        if (account == null) {
            throw refusal("username");
        }
        if (!account.password.equals(params.getPassword())) {
            throw refusal("password");
        }
        return result(account);
    }

    /** The one profile this server offers: itself, with its sharing features on. */
    private BootstrapInfo bootstrapInfo() {
        BootstrapSettings settings = new BootstrapSettings();
        // A host, as the app's service host setting holds it; the app puts the scheme of its service
        // url setting in front.
        settings.setServiceHost(server.url().substring("http://".length()));
        settings.setWebUiUrl(server.url());
        settings.setSupportUrl(server.url() + "/help");
        settings.setMarketingUrl(server.url());
        settings.setEnableSharedNotebooks(true);
        settings.setEnableSingleNoteSharing(true);
        BootstrapProfile profile = new BootstrapProfile();
        profile.setName("Evernote-China");
        profile.setSettings(settings);
        BootstrapInfo info = new BootstrapInfo();
        info.setProfiles(Collections.singletonList(profile));
        return info;
    }

    /** Whether a sign-in name belongs to an account here, which then signs in with a password. */
    private IdentityResponse loginInfo(UsernameOpenIdLogin login) {
        String name = login == null ? null : login.getUsernameOrEmail();
        IdentityResponse response = new IdentityResponse();
        if (name == null || name.isEmpty()) {
            response.setLoginStatus(LoginStatus.INVALID_FORMAT);
        } else if (server.accountForName(name) == null) {
            response.setLoginStatus(LoginStatus.NOT_FOUND);
        } else {
            TypedContent identity = new TypedContent();
            identity.setType(name.contains("@") ? IdentityType.EMAIL : IdentityType.USERNAME);
            identity.setContent(name);
            IdentityInfo info = new IdentityInfo();
            info.setIdentity(identity);
            info.setIdentities(Collections.singletonList(identity));
            response.setLoginStatus(LoginStatus.PASSWORD);
            response.setIdentityInfo(info);
        }
        return response;
    }

    /** Deletes the signed-in account when the identity confirmed names it. */
    private Boolean expunge(UserAccount account, ExpungeUserParam param) {
        if (param == null || !account.username.equals(param.getIdentity())) {
            return Boolean.FALSE;
        }
        server.removeUser(account);
        return Boolean.TRUE;
    }

    private AuthenticationResult result(UserAccount account) {
        AuthenticationResult result = new AuthenticationResult();
        long now = System.currentTimeMillis();
        result.setCurrentTime(now);
        result.setExpiration(now + SESSION_LENGTH);
        result.setAuthenticationToken(server.newToken(account));
        result.setUser(user(account));
        UserUrls urls = urls(account);
        result.setUrls(urls);
        result.setNoteStoreUrl(urls.getNoteStoreUrl());
        result.setWebApiUrlPrefix(urls.getWebApiUrlPrefix());
        return result;
    }

    /** A session in the member's business: the business's token and note store, for the member. */
    private AuthenticationResult businessResult(UserAccount member) throws ParameterException {
        UserAccount business = server.businessOf(member);
        if (business == null) {
            throw new ParameterException(ErrorCode.PERMISSION_DENIED);
        }
        AuthenticationResult result = result(business);
        result.setUser(user(member));
        return result;
    }

    private AccountSetting user(UserAccount account) {
        AccountSetting user = new AccountSetting();
        Accounting accounting = new Accounting();
        UserAccount business = server.businessOf(account);
        if (business != null) {
            accounting.setBusinessId(business.id);
            BusinessUserInfo member = new BusinessUserInfo();
            member.setBusinessId(business.id);
            member.setBusinessName(business.username);
            user.setBusinessUserInfo(member);
        }
        // Nothing can be paid here, so every account keeps the basic tier and may buy each one above it.
        accounting.setCanPurchase(true, true, true);
        accounting.setUploadLimit(UPLOAD_LIMIT);
        accounting.setUploadLimitEnd(java.time.LocalDate.now().withDayOfMonth(1).plusMonths(1)
                .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        user.setAccounting(accounting);
        if (account.username.contains("@")) {
            user.setEmail(account.username);
        }
        user.setServiceLevel(business != null ? ServiceLevel.BUSINESS : ServiceLevel.BASIC);
        user.setId(account.id);
        user.setUsername(account.username);
        user.setName(account.username);
        user.setShardId(StandInServer.SHARD);
        return user;
    }

    private UserUrls urls(UserAccount account) {
        String prefix = server.url() + "/shard/" + StandInServer.SHARD + "/";
        UserUrls urls = new UserUrls();
        urls.setNoteStoreUrl(prefix + "notestore");
        urls.setWebApiUrlPrefix(prefix);
        urls.setUserStoreUrl(server.url() + "/edam/user");
        urls.setUtilityUrl(prefix + "utility");
        urls.setMessageStoreUrl(prefix + "messagestore");
        urls.setCommunicationEngineUrl(prefix + "ce");
        return urls;
    }

    private UserAccount account(String token) throws ParameterException {
        UserAccount account = server.accountForToken(token);
        if (account == null) {
            throw refusal("authenticationToken");
        }
        return account;
    }

    static ParameterException refusal(String parameter) {
        ParameterException e = new ParameterException(ErrorCode.INVALID_AUTH);
        e.setParameter(parameter);
        return e;
    }
}
