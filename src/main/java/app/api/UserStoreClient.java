/*
 * Implements the client side of a Thrift user-store service: each public method writes one CALL
 * message on the output protocol, then blocks while it reads the matching reply from the input
 * protocol. Every call runs the same steps. It takes a fresh sequence id from the shared seqid_
 * counter, writes a request struct, ends and flushes the message, then reads the reply header, a
 * result struct and the end marker. The result struct decides the outcome: a set success field is
 * returned, a set exception field is rethrown, and an empty result becomes a MISSING_RESULT
 * application exception. Because seqid_ and both protocols belong to the instance, one call must
 * finish before the next one starts.
 */
package app.api;

import app.note.AccountLimits;
import app.note.AccountSetting;
import app.note.BusinessUserFilter;
import app.note.NoteRef;
import app.note.ServiceLevel;
import app.note.SubscriptionInfo;

import java.util.List;

/**
 * Holds no state beyond the two protocols and the sequence counter, so an instance is bound to
 * whatever transport those protocols wrap; the two getters satisfy TServiceClient.
 */
public class UserStoreClient implements com.evernote.thrift.TServiceClient {

  /**
   * Stores the protocols without checking them, so a null protocol shows up as a
   * NullPointerException on the first call rather than here. Replies are always read from the
   * first argument and requests written to the second.
   */
  public UserStoreClient(com.evernote.thrift.protocol.TProtocol iprot, com.evernote.thrift.protocol.TProtocol oprot)
  {
    inputProtocol_ = iprot;
    outputProtocol_ = oprot;
  }

  /**
   * Read side: after its request is flushed, every method reads the reply header, the result body
   * and the end marker from this protocol, in that order.
   */
  protected com.evernote.thrift.protocol.TProtocol inputProtocol_;
  /**
   * Write side: each request is written here, and the underlying transport is flushed before the
   * method starts reading.
   */
  protected com.evernote.thrift.protocol.TProtocol outputProtocol_;
  /**
   * Holds the id of the last call sent. It starts at 0, so the first call sends 1. Each call
   * pre-increments it and then requires the reply header to carry the same value. After
   * Integer.MAX_VALUE it wraps to Integer.MIN_VALUE, and the equality check still holds because
   * both sides use the wrapped value.
   */
  protected int seqid_;

  public com.evernote.thrift.protocol.TProtocol getInputProtocol()
  {
    return this.inputProtocol_;
  }
  @Override
  public com.evernote.thrift.protocol.TProtocol getOutputProtocol()
  {
    return this.outputProtocol_;
  }

  /**
   * Sends the AuthParams in an AuthParamsWriter and returns the AuthenticationResult held in
   * variant 0 of UnionResult. The checks run in a fixed order: a set value wins, then
   * parameterException, then noteSpec. If none is set, the reply was readable but empty, and the
   * method reports MISSING_RESULT instead of returning null.
   */
  public AuthenticationResult authenticateLongSessionV2(AuthParams request) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    // Pre-incrementing seqid_ gives this call its id. For example, 4 becomes 5, and 5 is the value
    // the reply must echo.
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("authenticateLongSessionV2", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthParamsWriter args = new AuthParamsWriter(request);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    // Flushing pushes any buffered request bytes onto the transport. Without it, the blocking read
    // below could wait for a reply to a request the server never received.
    outputProtocol_.getTransport().flush();

    // Blocks until the reply header arrives; the header's type and seqid decide which branch
    // follows.
    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    // A reply of type EXCEPTION carries a TApplicationException instead of a result struct. It is
    // read, the message is closed so the stream stays at a message boundary, and the exception is
    // thrown.
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    // This check runs after the EXCEPTION branch, so a server-side application error is raised
    // even if its id does not match. Example: seqid_ is 5 and the reply says 4, so the reply
    // belongs to another call and is rejected with BAD_SEQUENCE_ID.
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "authenticateLongSessionV2 failed: out of sequence response");
    }
    // Variant 0 of this shared result type holds an AuthenticationResult, and the cast below
    // depends on that choice. A mismatched variant would surface as a ClassCastException at the
    // cast.
    UnionResult result = new UnionResult(null, 0);
    result.read(inputProtocol_);
    // The message is closed before any field is inspected, so the input is positioned for the next
    // call whichever branch returns or throws.
    inputProtocol_.readMessageEnd();
    // Returning has priority: if the success field and an exception field were both set, the value
    // is returned and the exception is ignored.
    if (result.value != null) {
      return (AuthenticationResult) result.value;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    // Reached only when the result struct had none of its three fields set.
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "authenticateLongSessionV2 failed: unknown result");
  }

  /**
   * Sends the caller's token in an AuthTokenHolder and reads variant 0 of
   * AuthenticationResultUnion. Unlike UnionResult, this type exposes a typed authenticationResult
   * field, so no cast is needed. The result is returned first; otherwise parameterException, then
   * noteSpec, is thrown.
   */
  public AuthenticationResult authenticateToBusiness(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("authenticateToBusiness", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "authenticateToBusiness failed: out of sequence response");
    }
    // getUserUrls builds the same type with variant 1 and reads userUrls instead of
    // authenticationResult.
    AuthenticationResultUnion result = new AuthenticationResultUnion(null, 0);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.authenticationResult != null) {
      return result.authenticationResult;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    // Each MISSING_RESULT and BAD_SEQUENCE_ID message names its own call. A copy of this pattern
    // must update both strings together with the message name written above.
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "authenticateToBusiness failed: unknown result");
  }

  /**
   * Signs in with a token that another sign-in service (WeChat, single sign-on, the carrier's
   * one-tap login) gave the app.
   */
  public AuthenticationResult authenticateWithToken(String authToken) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    // Uses the same request and result types as authenticateToBusiness; only the message name
    // differs, so that string alone tells the server which operation to run. The request struct is
    // written straight from a temporary, since nothing else uses it.
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("authenticateWithToken", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    new AuthTokenHolder(authToken).write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "authenticateWithToken failed: out of sequence response");
    }
    AuthenticationResultUnion result = new AuthenticationResultUnion(null, 0);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.authenticationResult != null) {
      return result.authenticationResult;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "authenticateWithToken failed: unknown result");
  }

  /**
   * Exchanges the token passed in for an AuthenticationResult read from
   * BuildAuthResultResponse.success. Three exception fields are checked, with identifierException
   * last. If a reply set several of them, parameterException would be the one thrown.
   */
  public AuthenticationResult buildAuthenticationResultByAuthToken(String authenticationTokenFromPrimaryAccount) throws errors.ParameterException, errors.NoteSpec, errors.IdentifierException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("buildAuthenticationResultByAuthToken", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationTokenFromPrimaryAccount);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    // This branch applies to every call, including those that declare no service exceptions, since
    // the server can always answer with an application exception.
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "buildAuthenticationResultByAuthToken failed: out of sequence response");
    }
    BuildAuthResultResponse result = new BuildAuthResultResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    if (result.identifierException != null) {
      throw result.identifierException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "buildAuthenticationResultByAuthToken failed: unknown result");
  }

  /**
   * Sends the client name with the major and minor version numbers and returns the server's
   * boolean answer. Only TException is declared, and the response carries no service exception
   * fields to check. Because success is a primitive it cannot be tested for null, so isSetSuccess
   * is used. A valid false answer is therefore returned rather than falling through to
   * MISSING_RESULT.
   */
  public boolean checkVersion(String clientName, short edamVersionMajor, short edamVersionMinor) throws com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("checkVersion", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    CheckVersionRequest args = new CheckVersionRequest(clientName, edamVersionMajor, edamVersionMinor);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "checkVersion failed: out of sequence response");
    }
    CheckVersionResponse result = new CheckVersionResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "checkVersion failed: unknown result");
  }

  /**
   * Sends four strings in CompleteTwoFactorRequest: token, one-time code, device identifier and
   * description, in the constructor's order. Swapping arguments would put values in the wrong
   * request fields. The reply is read as variant 0 of ResultUnion, whose value is cast to
   * AuthenticationResult. The syncChunk and resource fields are the failures, checked in that
   * order.
   */
  public AuthenticationResult completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("completeTwoFactorAuthentication", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    CompleteTwoFactorRequest args = new CompleteTwoFactorRequest(authenticationToken, oneTimeCode, deviceIdentifier, deviceDescription);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "completeTwoFactorAuthentication failed: out of sequence response");
    }
    // listBusinessUsers reads this same type with variant 1 and casts value to a list, so the
    // variant and the cast here must stay paired.
    ResultUnion result = new ResultUnion(null, 0);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.value != null) {
      return (AuthenticationResult) result.value;
    }
    if (result.syncChunk != null) {
      throw result.syncChunk;
    }
    if (result.resource != null) {
      throw result.resource;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "completeTwoFactorAuthentication failed: unknown result");
  }

  /**
   * Wraps the token in an AuthTokenRequest rather than the AuthTokenHolder that most single-token
   * calls here use, and returns the string in MixedPayload.text. Only null counts as missing, so
   * an empty string is returned as a result. Three exception fields, syncChunk, resource and
   * notebook, are rethrown in that order.
   */
  public String createSessionAuthenticationToken(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, errors.IdentifierException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("createSessionAuthenticationToken", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenRequest args = new AuthTokenRequest(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "createSessionAuthenticationToken failed: out of sequence response");
    }
    MixedPayload result = new MixedPayload(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.text != null) {
      return result.text;
    }
    if (result.syncChunk != null) {
      throw result.syncChunk;
    }
    if (result.resource != null) {
      throw result.resource;
    }
    if (result.notebook != null) {
      throw result.notebook;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "createSessionAuthenticationToken failed: unknown result");
  }

  /**
   * Sends the token plus an ExpungeUserParam in a ParameterRequest and returns the server's
   * boolean. As in checkVersion, isSetSuccess decides whether an answer arrived, so false is a
   * real result. Otherwise the three exception fields are tried in order before MISSING_RESULT.
   */
  public boolean expungeUser(String authenticationToken, ExpungeUserParam expungeUserParam) throws errors.ParameterException, errors.NoteSpec, errors.IdentifierException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("expungeUser", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    ParameterRequest args = new ParameterRequest(authenticationToken, expungeUserParam);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "expungeUser failed: out of sequence response");
    }
    ExpungeUserResponse result = new ExpungeUserResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    if (result.identifierException != null) {
      throw result.identifierException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "expungeUser failed: unknown result");
  }

  /**
   * Requests the limits for one ServiceLevel; the request carries no token. Variant 0 of
   * StatusResultUnion supplies accountLimits, and parameterException is the only exception field
   * checked, which matches the single service exception in the throws clause.
   */
  public AccountLimits getAccountLimits(ServiceLevel serviceLevel) throws errors.ParameterException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getAccountLimits", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    GetAccountLimitsRequest args = new GetAccountLimitsRequest(serviceLevel);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getAccountLimits failed: out of sequence response");
    }
    // revokeLongSession reads this type with variant 1, where only the exception fields matter.
    StatusResultUnion result = new StatusResultUnion(null, 0);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.accountLimits != null) {
      return result.accountLimits;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getAccountLimits failed: unknown result");
  }

  /**
   * Sends a locale string and returns the BootstrapInfo in Envelope.payload. Only transport and
   * application failures can be raised: no service exceptions are declared or checked, so a reply
   * without a payload goes straight to MISSING_RESULT.
   */
  public BootstrapInfo getBootstrapInfo(String locale) throws com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getBootstrapInfo", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    LocaleRequest args = new LocaleRequest(locale);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getBootstrapInfo failed: out of sequence response");
    }
    // Envelope takes only the null argument, with no variant number; within this class only this
    // method uses it.
    Envelope result = new Envelope(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.payload != null) {
      return result.payload;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getBootstrapInfo failed: unknown result");
  }

  /**
   * Sends a UsernameOpenIdLogin in a GetLoginInfoRequest and returns the IdentityResponse from
   * ResponseReader.success. The exception fields on this result type are named auth and system,
   * and auth is checked first.
   */
  public IdentityResponse getLoginInfo(UsernameOpenIdLogin identity) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getLoginInfo", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    GetLoginInfoRequest args = new GetLoginInfoRequest(identity);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getLoginInfo failed: out of sequence response");
    }
    ResponseReader result = new ResponseReader(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.auth != null) {
      throw result.auth;
    }
    if (result.system != null) {
      throw result.system;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getLoginInfo failed: unknown result");
  }

  /**
   * Sends the token and a promotion id through AuthTokenParams, whose second string slot carries
   * the id here. The reply reader is generic, so its error field already has the type
   * PromotionActivityEntry and is returned without a cast. userException, then systemException,
   * are thrown if set.
   */
  public PromotionActivityEntry getMarketingPromotionActivityEntry(String authenticationToken, String promotionId) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMarketingPromotionActivityEntry", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenParams args = new AuthTokenParams(authenticationToken, promotionId);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionActivityEntry failed: out of sequence response");
    }
    // The constructor reference is passed to the reader together with the type argument.
    // getMarketingCard builds the same reader for NoticeItem.
    ResultReader<PromotionActivityEntry> result = new ResultReader<>(null, PromotionActivityEntry::new);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.error != null) {
      return result.error;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getMarketingPromotionActivityEntry failed: unknown result");
  }

  /**
   * Reuses AuthTokenParams, this time with a device identifier in the second slot instead of a
   * promotion id, so the meaning of that slot depends on the message name. The reply goes through
   * ResultReader<NoticeItem>, with the same return-then-throw order as
   * getMarketingPromotionActivityEntry.
   */
  public NoticeItem getMarketingCard(String authenticationToken, String deviceIdentifier) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMarketingCard", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    new AuthTokenParams(authenticationToken, deviceIdentifier).write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getMarketingCard failed: out of sequence response");
    }
    ResultReader<NoticeItem> result = new ResultReader<>(null, NoticeItem::new);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.error != null) {
      return result.error;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getMarketingCard failed: unknown result");
  }

  /**
   * Sends a ClientContext and returns the PromotionBanner list from
   * GetMarketingActivityListResponse.success. Only a null list counts as missing. An empty list is
   * returned as is, so callers must handle zero banners.
   */
  public List<PromotionBanner> getMarketingPromotionActivityListV3(ClientContext context) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMarketingPromotionActivityListV3", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    GetMarketingActivityListRequest args = new GetMarketingActivityListRequest(context);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionActivityListV3 failed: out of sequence response");
    }
    GetMarketingActivityListResponse result = new GetMarketingActivityListResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getMarketingPromotionActivityListV3 failed: unknown result");
  }

  /**
   * Differs from getMarketingPromotionActivityListV3 only in its request: a MarketingCardRequest
   * written by MarketingCardRequestWriter. Both read the same response type, so the return value,
   * the exception order and the empty-list behaviour are identical.
   */
  public List<PromotionBanner> getMarketingPromotionCardV4(MarketingCardRequest request) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMarketingPromotionCardV4", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    MarketingCardRequestWriter args = new MarketingCardRequestWriter(request);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionCardV4 failed: out of sequence response");
    }
    GetMarketingActivityListResponse result = new GetMarketingActivityListResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getMarketingPromotionCardV4 failed: unknown result");
  }

  /**
   * Looks up a user by name alone, with no token. The PublicUserInfo comes from the
   * headerSortClickListener field of CompositeStruct. Here identifierException is checked first,
   * then noteSpec, then parameterException, which follows this method's throws clause rather than
   * the order most other calls use.
   */
  public PublicUserInfo getPublicUserInfo(String username) throws errors.IdentifierException, errors.NoteSpec, errors.ParameterException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getPublicUserInfo", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    UsernameWriter args = new UsernameWriter(username);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getPublicUserInfo failed: out of sequence response");
    }
    CompositeStruct result = new CompositeStruct(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.headerSortClickListener != null) {
      return result.headerSortClickListener;
    }
    if (result.identifierException != null) {
      throw result.identifierException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getPublicUserInfo failed: unknown result");
  }

  /**
   * Sends the token and reads variant 1 of UnionResult, casting value to SubscriptionInfo.
   * authenticateLongSessionV2 reads the same type in variant 0, so the variant number and the cast
   * must always change together.
   */
  public SubscriptionInfo getSubscriptionInfo(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getSubscriptionInfo", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getSubscriptionInfo failed: out of sequence response");
    }
    // variant 1 of the shared result type carries the subscription info
    UnionResult result = new UnionResult(null, 1);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.value != null) {
      return (SubscriptionInfo) result.value;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getSubscriptionInfo failed: unknown result");
  }

  /**
   * Sends the token and returns the AccountSetting in GetUserResponse.success, with
   * parameterException, then noteSpec, as the failure cases.
   */
  public AccountSetting getUser(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getUser", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getUser failed: out of sequence response");
    }
    GetUserResponse result = new GetUserResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getUser failed: unknown result");
  }

  /**
   * Shares AuthenticationResultUnion with the authentication calls but uses variant 1 and returns
   * only the userUrls field; authenticationResult is never consulted on this path.
   */
  public UserUrls getUserUrls(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getUserUrls", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getUserUrls failed: out of sequence response");
    }
    // variant 1 of the shared result type carries the user urls
    AuthenticationResultUnion result = new AuthenticationResultUnion(null, 1);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.userUrls != null) {
      return result.userUrls;
    }
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getUserUrls failed: unknown result");
  }

  public BootstrapInfo getYXBootstrapInfo(String locale) throws com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getYXBootstrapInfo", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    LocaleRequest args = new LocaleRequest(locale);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getYXBootstrapInfo failed: out of sequence response");
    }
    YXBootstrapInfoResponse result = new YXBootstrapInfoResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getYXBootstrapInfo failed: unknown result");
  }

  /**
   * Sends the token with a BusinessUserFilter and reads variant 1 of ResultUnion. The cast to
   * List<NoteRef> is unchecked because of type erasure: it only confirms that value is a List, and
   * an element of another type would fail later, wherever it is read as a NoteRef.
   */
  public List<NoteRef> listBusinessUsers(String authenticationToken, BusinessUserFilter filter) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("listBusinessUsers", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    // the request carries the caller's filter, which may be null
    BusinessUserAuthRequest args = new BusinessUserAuthRequest(authenticationToken, filter);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "listBusinessUsers failed: out of sequence response");
    }
    // variant 1 of the shared result type carries the business users
    ResultUnion result = new ResultUnion(null, 1);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.value != null) {
      return (List<NoteRef>) result.value;
    }
    if (result.syncChunk != null) {
      throw result.syncChunk;
    }
    if (result.resource != null) {
      throw result.resource;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "listBusinessUsers failed: unknown result");
  }

  /**
   * Sends the current token and returns the AuthenticationResult in OptionalPayload.result.
   * syncChunk and resource are the failure fields, checked in that order, and an empty reply
   * becomes MISSING_RESULT.
   */
  public AuthenticationResult refreshAuthentication(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("refreshAuthentication", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "refreshAuthentication failed: out of sequence response");
    }
    OptionalPayload result = new OptionalPayload(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.result != null) {
      return result.result;
    }
    if (result.syncChunk != null) {
      throw result.syncChunk;
    }
    if (result.resource != null) {
      throw result.resource;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "refreshAuthentication failed: unknown result");
  }

  /**
   * Sends the token and Credentials in a CredentialsRequest and returns the PushRegistrationResult
   * from ResponseUnion.userResult. Three exception fields, syncChunk, resource and notebook, are
   * rethrown in that order before MISSING_RESULT.
   */
  public PushRegistrationResult registerForSyncPushNotifications(String authenticationToken, Credentials credentials) throws errors.ParameterException, errors.NoteSpec, errors.IdentifierException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("registerForSyncPushNotifications", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    CredentialsRequest args = new CredentialsRequest(authenticationToken, credentials);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "registerForSyncPushNotifications failed: out of sequence response");
    }
    ResponseUnion result = new ResponseUnion(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.userResult != null) {
      return result.userResult;
    }
    if (result.syncChunk != null) {
      throw result.syncChunk;
    }
    if (result.resource != null) {
      throw result.resource;
    }
    if (result.notebook != null) {
      throw result.notebook;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "registerForSyncPushNotifications failed: unknown result");
  }

  /**
   * Returns nothing, so the result struct only carries failures. If neither exception field is set
   * the method returns normally. There is no MISSING_RESULT case, because an empty reply is how
   * success arrives.
   */
  public void revokeLongSession(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("revokeLongSession", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "revokeLongSession failed: out of sequence response");
    }
    // variant 1 of the shared result type carries only exceptions
    StatusResultUnion result = new StatusResultUnion(null, 1);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    // The exception fields are checked before the plain return below, and a set parameterException
    // wins over noteSpec.
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    // Reaching this line means the reply named no failure, which is the success outcome for this
    // call.
    return;
  }

  /**
   * A void call like revokeLongSession. UnregisterPushResponse is checked for parameterException,
   * noteSpec and identifierException in that order, and an empty reply means success.
   */
  public void unregisterForSyncPushNotifications(String authenticationToken) throws errors.ParameterException, errors.NoteSpec, errors.IdentifierException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("unregisterForSyncPushNotifications", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthTokenHolder args = new AuthTokenHolder(authenticationToken);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "unregisterForSyncPushNotifications failed: out of sequence response");
    }
    UnregisterPushResponse result = new UnregisterPushResponse(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.parameterException != null) {
      throw result.parameterException;
    }
    if (result.noteSpec != null) {
      throw result.noteSpec;
    }
    if (result.identifierException != null) {
      throw result.identifierException;
    }
    return;
  }

  /**
   * Sends the token and a SessionCodeRequest in an AuthRequest and returns a boolean. SyncResult
   * signals an answer through isSetSuccess, so false is returned as a result. Its exception fields
   * are header, body and detail, thrown in that order if set.
   */
  public boolean verifyOnetimePassword(String authenticationToken, SessionCodeRequest sessionCodeRequest) throws errors.ParameterException, errors.NoteSpec, errors.IdentifierException, com.evernote.thrift.TException
  {
    outputProtocol_.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("verifyOnetimePassword", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid_));
    AuthRequest args = new AuthRequest(authenticationToken, sessionCodeRequest);
    args.write(outputProtocol_);
    outputProtocol_.writeMessageEnd();
    outputProtocol_.getTransport().flush();

    com.evernote.thrift.protocol.TMessage msg = inputProtocol_.readMessageBegin();
    if (msg.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(inputProtocol_);
      inputProtocol_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_)
    {
      throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "verifyOnetimePassword failed: out of sequence response");
    }
    SyncResult result = new SyncResult(null);
    result.read(inputProtocol_);
    inputProtocol_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.header != null) {
      throw result.header;
    }
    if (result.body != null) {
      throw result.body;
    }
    if (result.detail != null) {
      throw result.detail;
    }
    throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "verifyOnetimePassword failed: unknown result");
  }

}
