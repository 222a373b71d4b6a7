/*
 * Sends remote calls for a user-store service over a pair of Thrift protocols and turns each reply
 * into a return value or an exception. Each remote-call method follows the same path: it writes a
 * CALL header carrying a freshly incremented sequence number, writes an argument struct built from
 * its parameters, flushes the output transport, then reads the reply header from the input
 * protocol. An EXCEPTION reply is decoded and thrown as a TApplicationException, and a header
 * whose seqid differs from the counter raises BAD_SEQUENCE_ID. Otherwise a per-call result struct
 * is read: value-returning calls return its success field, else rethrow the first set declared
 * exception in a per-call order, else raise MISSING_RESULT, while void calls return when no
 * checked field is set. The two protocols and the seqid counter are shared by all calls, so one
 * call must finish reading its reply before the next begins.
 */
package app.requests;

import messaging.InviteDetails;
import java.util.List;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import app.note.Note;
import app.note.OpenIdCredential;
import app.note.Resource;
import app.notestore.client.UsnMatchResult;
import app.workspace.Workspace;
import requests.ShareNoteEvent;

/**
 * Thrift client: each call writes a request message, flushes it and reads the reply
 * (message type 3 is a server-side application exception).
 */
public class UserStoreClient implements com.evernote.thrift.TServiceClient {
    /**
     * Protocol replies are read from. On the success and EXCEPTION paths a call consumes one whole
     * message from it: header, body, then readMessageEnd.
     */
    protected com.evernote.thrift.protocol.TProtocol inputProtocol;

    /**
     * Protocol requests are written to. Its transport is flushed after every argument struct, so
     * each request is sent before that call starts reading its reply.
     */
    protected com.evernote.thrift.protocol.TProtocol outputProtocol;

    /**
     * Last sequence number sent. Each call pre-increments it, so from the default 0 the first call
     * sends 1. The reply check compares against this field, not a local copy, so it must not
     * change between send and receive. As an int it wraps from Integer.MAX_VALUE to
     * Integer.MIN_VALUE, and the sent and compared values still agree after the wrap.
     */
    protected int seqid;

    /**
     * Stores both protocols as given with no checks; a null protocol surfaces as a
     * NullPointerException at the first remote call, when the write or read is attempted.
     */
    public UserStoreClient(com.evernote.thrift.protocol.TProtocol inputProtocol, com.evernote.thrift.protocol.TProtocol outputProtocol) {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    /**
     * Sends a MarketingEmailPreference for the account behind the token. The reply is read into a
     * ResultBody and only its parameter and NoteSpec fields are consulted, parameter first, so a
     * reply carrying both throws ParameterException. When neither is set the method simply
     * returns.
     */
    public void sendMarketingEmail(String authenticationToken, MarketingEmailPreference marketingEmailPreference) throws ParameterException, NoteSpec, com.evernote.thrift.TException {
        // ++seqid is evaluated before write is called. If the write throws, the number is still used
        // up and the next call sends a fresh one.
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("sendMarketingEmail", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new SendMarketingEmailArgs(authenticationToken, marketingEmailPreference).write(this.outputProtocol);
        // Without this flush a buffering transport could keep the request back, and the read on
        // the next line would then wait for a reply to a request that was never sent.
        this.outputProtocol.getTransport().flush();
        // The header is read before anything else so the branches below can decide, from its type
        // and seqid, how the rest of the message is handled.
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        // The message type is tested before the sequence number, so an EXCEPTION reply raises the
        // decoded application exception even when its seqid does not match this call.
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            // read and readMessageEnd both run before the throw, as on the normal path, so the input is left in
            // the same place as after any other reply.
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "sendMarketingEmail failed: out of sequence response");
        } else {
            // The whole result struct is read and the message closed before any field is
            // inspected, so a thrown declared exception still leaves the input at a message
            // boundary.
            ResultBody result = new ResultBody(null);
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Checks run in a fixed order and the first non-null field wins; falling through every
            // check is the success outcome for this void call.
            if (result.parameterException != null) {
                throw result.parameterException;
            } else if (result.noteSpecException != null) {
                throw result.noteSpecException;
            }
        }
    }

    /**
     * Asks the service to send a verification email for the account behind the token. Only the
     * token is sent. The ResultBody reply is checked for parameter, then NoteSpec, then identifier
     * exceptions; none set means success.
     */
    public void sendVerificationEmail(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("sendVerificationEmail", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // TokenRequest wraps a single string. The same struct carries the token for
        // confirmEmailAddress, getCrossPromotionInfo, getMessageInvitation,
        // getRelatedContentSourcePreferences and getUserCardScanningEndDate, and the invite id for
        // fetchInviteDetails.
        new TokenRequest(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "sendVerificationEmail failed: out of sequence response");
        } else {
            ResultBody result = new ResultBody(null);
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.parameterException != null) {
                throw result.parameterException;
            } else if (result.noteSpecException != null) {
                throw result.noteSpecException;
            } else if (result.identifierException != null) {
                throw result.identifierException;
            }
        }
    }

    /**
     * Stores an OAuthCredential for the token's account and returns the credential from the reply.
     * A non-null success is returned before any exception field is looked at; then NoteSpec,
     * parameter and identifier are checked in that order, and if none is set the call raises
     * MISSING_RESULT.
     */
    public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential credential) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setOAuthCredential", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new SetOAuthCredentialArgs(authenticationToken, credential).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setOAuthCredential failed: out of sequence response");
        } else {
            // EntityUnion is also used by getOAuthCredential, which passes 0 here instead of 1.
            // Both read the reply through read().
            EntityUnion entityUnion = new EntityUnion(null, 1);
            // The union reads the remaining body of the reply; readMessageEnd on the next line
            // closes the message before the fields are examined.
            entityUnion.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Success takes priority: if the struct held both a credential and an exception, the
            // credential is returned and the exception is not thrown.
            if (entityUnion.success != null) {
                return entityUnion.success;
            }
            // For this call NoteSpec precedes parameter and identifier, so a reply carrying
            // NoteSpec and identifier together throws the NoteSpec one.
            if (entityUnion.noteSpecException != null) {
                throw entityUnion.noteSpecException;
            } else if (entityUnion.parameterException != null) {
                throw entityUnion.parameterException;
            } else if (entityUnion.identifierException != null) {
                throw entityUnion.identifierException;
            } else {
                // Reached when the reply carried neither a success value nor any of the three
                // exceptions, for example an empty result struct; the caller gets a
                // TApplicationException with MISSING_RESULT rather than a null return.
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "setOAuthCredential failed: unknown result");
            }
        }
    }

    /**
     * Switches one related-content source on or off for the token's account, sending the token,
     * the source id and the flag. The ResultBody reply is checked NoteSpec, then identifier, then
     * parameter; none set returns normally.
     */
    public void setRelatedContentSourceActivated(String authenticationToken, String sourceId, boolean activated) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setRelatedContentSourceActivated", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // The two strings and the flag are passed to the argument struct in parameter order.
        // Swapping authenticationToken and sourceId would still compile.
        new SetRelatedContentSourceActivatedArgs(authenticationToken, sourceId, activated).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setRelatedContentSourceActivated failed: out of sequence response");
        } else {
            ResultBody result = new ResultBody(null);
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Here identifier is tested before parameter, unlike sendVerificationEmail, so a reply
            // with both set throws IdentifierException from this call.
            if (result.noteSpecException != null) {
                throw result.noteSpecException;
            } else if (result.identifierException != null) {
                throw result.identifierException;
            } else if (result.parameterException != null) {
                throw result.parameterException;
            }
        }
    }

    /**
     * Sets the account's full name. The token and the name travel in a TokenStringRequest, the
     * two-string struct also used by claimMessageInvitation, getScopedGoogleOAuthCredential,
     * leaveWorkspace and moveNotebookToAccount. Nothing is returned when no error is found in the
     * reply.
     */
    public void setUserFullName(String authenticationToken, String fullName) throws ParameterException, NoteSpec, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setUserFullName", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new TokenStringRequest(authenticationToken, fullName).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setUserFullName failed: out of sequence response");
        } else {
            // ResponseUnion is also built with 0 by associateOpenIDWithUser and with 2 by
            // getRelatedContentSourcePreferences. All three read through read().
            ResponseUnion responseUnion = new ResponseUnion(null, 1);
            responseUnion.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Parameter and NoteSpec are plain fields on this union, checked in that order, while
            // the third error is reached only through the getError() accessor.
            if (responseUnion.parameterException != null) {
                throw responseUnion.parameterException;
            } else if (responseUnion.noteSpecException != null) {
                throw responseUnion.noteSpecException;
            } else if (responseUnion.getError() != null) {
                throw responseUnion.getError();
            }
        }
    }

    /**
     * Uploads a profile photo given as a byte array together with the token. Reply handling
     * matches sendVerificationEmail: parameter, then NoteSpec, then identifier, and nothing set
     * means success.
     */
    public void setUserProfilePhoto(String authenticationToken, byte[] photo) throws ParameterException, NoteSpec, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("setUserProfilePhoto", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // SetUserProfilePhotoArgs writes the token and the photo bytes as this call's whole
        // argument struct.
        new SetUserProfilePhotoArgs(authenticationToken, photo).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "setUserProfilePhoto failed: out of sequence response");
        } else {
            // The reply holder is read whole, then the message is closed, before any exception
            // field is tested.
            ResultBody reactionFetcher = new ResultBody(null);
            reactionFetcher.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (reactionFetcher.parameterException != null) {
                throw reactionFetcher.parameterException;
            } else if (reactionFetcher.noteSpecException != null) {
                throw reactionFetcher.noteSpecException;
            } else if (reactionFetcher.identifierException != null) {
                throw reactionFetcher.identifierException;
            }
        }
    }

    /**
     * Sends a Note together with an RteContent and returns the UsnMatchResult read from the reply.
     * Success wins over exceptions; then NoteSpec, parameter and identifier are checked in that
     * order, and a reply with none of the four raises MISSING_RESULT.
     */
    public UsnMatchResult updateNoteIfUsnMatches(String authenticationToken, Note note, RteContent resourcesUpdateRequest) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("updateNoteIfUsnMatches", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // NoteUpdateRequest takes its values in the method's parameter order: token, note, then
        // the RteContent named resourcesUpdateRequest.
        new NoteUpdateRequest(authenticationToken, note, resourcesUpdateRequest).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "updateNoteIfUsnMatches failed: out of sequence response");
        } else {
            // ValueResult.struct is given the constructor of the expected success type, so the
            // same generic reply reader serves this call, updateWorkspace, createNote and the
            // other struct-returning calls.
            ValueResult<UsnMatchResult> resultUnion = ValueResult.struct(UsnMatchResult::new);
            resultUnion.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A non-null UsnMatchResult ends the call here; exception fields are consulted only
            // when success is absent.
            if (resultUnion.success != null) {
                return resultUnion.success;
            }
            if (resultUnion.noteSpecException != null) {
                throw resultUnion.noteSpecException;
            } else if (resultUnion.parameterException != null) {
                throw resultUnion.parameterException;
            } else if (resultUnion.identifierException != null) {
                throw resultUnion.identifierException;
            } else {
                // Only reached with all four fields null; the message names this call so the
                // caller can tell which request came back empty.
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "updateNoteIfUsnMatches failed: unknown result");
            }
        }
    }

    /**
     * Sends a changed Workspace and returns the Workspace from the reply. It shares the
     * WorkspaceRequest struct with createWorkspace, but this call also checks for an identifier
     * exception, after NoteSpec and parameter, before raising MISSING_RESULT.
     */
    public Workspace updateWorkspace(String authenticationToken, Workspace workspace) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("updateWorkspace", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // WorkspaceRequest carries the token and the workspace; createWorkspace writes the same
        // struct under a different method name in the header.
        new WorkspaceRequest(authenticationToken, workspace).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "updateWorkspace failed: out of sequence response");
        } else {
            // The success value is built through Workspace::new, the same factory createWorkspace
            // passes.
            ValueResult<Workspace> reminderUtil = ValueResult.struct(Workspace::new);
            reminderUtil.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (reminderUtil.success != null) {
                return reminderUtil.success;
            }
            // NoteSpec is tried first, then parameter, then identifier; the first non-null one is
            // thrown and the rest are ignored.
            if (reminderUtil.noteSpecException != null) {
                throw reminderUtil.noteSpecException;
            } else if (reminderUtil.parameterException != null) {
                throw reminderUtil.parameterException;
            } else if (reminderUtil.identifierException != null) {
                throw reminderUtil.identifierException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "updateWorkspace failed: unknown result");
            }
        }
    }

    /**
     * Adds a Resource and returns the Note from the reply. Success comes through getSuccess();
     * otherwise NoteSpec, parameter and identifier are checked in order, then MISSING_RESULT.
     */
    public Note addResourceToNote(String authenticationToken, Resource resource2) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("addResourceToNote", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new AddResourceToNoteArgs(authenticationToken, resource2).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "addResourceToNote failed: out of sequence response");
        } else {
            // DataUnion is also used by getPromotionStatus with 1. That method reads
            // getPromotions() instead of getSuccess(), and both go through read().
            DataUnion noteStoreHeaderFields = new DataUnion(null, 0);
            noteStoreHeaderFields.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // getSuccess() is called once to test and again to return, both after the reply has
            // been fully read and closed.
            if (noteStoreHeaderFields.getSuccess() != null) {
                return noteStoreHeaderFields.getSuccess();
            }
            // Exception fields on this union are plain fields, unlike the success value, which is
            // reached through an accessor.
            if (noteStoreHeaderFields.noteSpecException != null) {
                throw noteStoreHeaderFields.noteSpecException;
            } else if (noteStoreHeaderFields.parameterException != null) {
                throw noteStoreHeaderFields.parameterException;
            } else if (noteStoreHeaderFields.identifierException != null) {
                throw noteStoreHeaderFields.identifierException;
            } else {
                // With no note and no exception, the call raises MISSING_RESULT instead of
                // returning null.
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "addResourceToNote failed: unknown result");
            }
        }
    }

    @Override
    public com.evernote.thrift.protocol.TProtocol getOutputProtocol() {
        return this.outputProtocol;
    }

    @Override
    public com.evernote.thrift.protocol.TProtocol getInputProtocol() {
        return this.inputProtocol;
    }

    /**
     * Links an OpenIdCredential to the account behind the token. The reply goes into a
     * ResponseUnion, and the call checks NoteSpec, parameter, then whatever getOpenIdError()
     * returns; with none set it returns normally.
     */
    public void associateOpenIDWithUser(String authenticationToken, OpenIdCredential openIdCredential) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("associateOpenIDWithUser", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new CredentialRequest(authenticationToken, openIdCredential).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "associateOpenIDWithUser failed: out of sequence response");
        } else {
            ResponseUnion responseUnion = new ResponseUnion(null, 0);
            // The union reads the reply body before readMessageEnd closes the message; only then
            // are its fields looked at.
            responseUnion.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (responseUnion.noteSpecException != null) {
                throw responseUnion.noteSpecException;
            } else if (responseUnion.parameterException != null) {
                throw responseUnion.parameterException;
            } else if (responseUnion.getOpenIdError() != null) {
                throw responseUnion.getOpenIdError();
            }
        }
    }

    /**
     * Sends a list of FeatureFlag values and returns the FeatureStatus list from the reply.
     * Exceptions are checked parameter, then identifier, then NoteSpec, a different order from
     * most struct-returning calls here, so a reply with NoteSpec and parameter both set throws
     * ParameterException.
     */
    public List<FeatureStatus> checkEnabledFeatures(String authenticationToken, List<FeatureFlag> list) throws ParameterException, IdentifierException, NoteSpec, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("checkEnabledFeatures", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // The token and the flag list go into CheckEnabledFeaturesArgs in that order.
        new CheckEnabledFeaturesArgs(authenticationToken, list).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "checkEnabledFeatures failed: out of sequence response");
        } else {
            // ValueResult.list is given the element constructor, FeatureStatus::new, rather than a
            // constructor for the whole success value.
            ValueResult<List<FeatureStatus>> searchTagClickListener = ValueResult.list(FeatureStatus::new);
            searchTagClickListener.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // An empty list is non-null and is returned as success; only an absent list falls
            // through to the exception checks.
            if (searchTagClickListener.success != null) {
                return searchTagClickListener.success;
            }
            // Parameter comes first in this call's chain, then identifier, then NoteSpec, then
            // MISSING_RESULT.
            if (searchTagClickListener.parameterException != null) {
                throw searchTagClickListener.parameterException;
            } else if (searchTagClickListener.identifierException != null) {
                throw searchTagClickListener.identifierException;
            } else if (searchTagClickListener.noteSpecException != null) {
                throw searchTagClickListener.noteSpecException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "checkEnabledFeatures failed: unknown result");
            }
        }
    }

    /**
     * Claims a message invitation by id for the token's account, sending both strings in a
     * TokenStringRequest. The ResultBody reply is checked NoteSpec, identifier, parameter; none
     * set means the call returned normally.
     */
    public void claimMessageInvitation(String authenticationToken, String inviteId) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("claimMessageInvitation", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // The invite id takes the second slot of TokenStringRequest, the one setUserFullName fills
        // with the name.
        new TokenStringRequest(authenticationToken, inviteId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "claimMessageInvitation failed: out of sequence response");
        } else {
            ResultBody searchLinkClickListener = new ResultBody(null);
            searchLinkClickListener.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (searchLinkClickListener.noteSpecException != null) {
                throw searchLinkClickListener.noteSpecException;
            } else if (searchLinkClickListener.identifierException != null) {
                throw searchLinkClickListener.identifierException;
            } else if (searchLinkClickListener.parameterException != null) {
                throw searchLinkClickListener.parameterException;
            }
        }
    }

    /**
     * Confirms the account's email address; only the token is sent. Reply checks run parameter,
     * NoteSpec, identifier, the same order as sendVerificationEmail.
     */
    public void confirmEmailAddress(String authenticationToken) throws ParameterException, NoteSpec, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("confirmEmailAddress", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new TokenRequest(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "confirmEmailAddress failed: out of sequence response");
        } else {
            ResultBody fileUtils2 = new ResultBody(null);
            fileUtils2.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (fileUtils2.parameterException != null) {
                throw fileUtils2.parameterException;
            } else if (fileUtils2.noteSpecException != null) {
                throw fileUtils2.noteSpecException;
            } else if (fileUtils2.identifierException != null) {
                throw fileUtils2.identifierException;
            }
        }
    }

    /**
     * Creates a note with the given options and returns the Note from the reply. Success is
     * checked first, then NoteSpec, parameter and identifier, with MISSING_RESULT when none is
     * set.
     */
    public Note createNote(String authenticationToken, Note note, NoteCreateOptions options) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("createNote", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // CreateNoteArgs takes token, note and options in that order; none of them is checked here
        // before it is written.
        new CreateNoteArgs(authenticationToken, note, options).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "createNote failed: out of sequence response");
        } else {
            // Note::new builds the success value when the reply carries one.
            ValueResult<Note> snippetExperimentResult = ValueResult.struct(Note::new);
            snippetExperimentResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (snippetExperimentResult.success != null) {
                return snippetExperimentResult.success;
            }
            // The first non-null exception in the order NoteSpec, parameter, identifier is thrown.
            if (snippetExperimentResult.noteSpecException != null) {
                throw snippetExperimentResult.noteSpecException;
            } else if (snippetExperimentResult.parameterException != null) {
                throw snippetExperimentResult.parameterException;
            } else if (snippetExperimentResult.identifierException != null) {
                throw snippetExperimentResult.identifierException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "createNote failed: unknown result");
            }
        }
    }

    /**
     * Creates a workspace and returns the one from the reply. Only NoteSpec and parameter are
     * declared and checked, so a reply with neither of them and no success, including one carrying
     * just an identifier field, ends in MISSING_RESULT.
     */
    public Workspace createWorkspace(String authenticationToken, Workspace workspace) throws NoteSpec, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("createWorkspace", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // Same WorkspaceRequest struct as updateWorkspace; only the method name in the header
        // tells the service which operation to run.
        new WorkspaceRequest(authenticationToken, workspace).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "createWorkspace failed: out of sequence response");
        } else {
            ValueResult<Workspace> appComponents = ValueResult.struct(Workspace::new);
            appComponents.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (appComponents.success != null) {
                return appComponents.success;
            }
            // Two checks only, NoteSpec before parameter, matching the two declared exceptions
            // besides TException.
            if (appComponents.noteSpecException != null) {
                throw appComponents.noteSpecException;
            } else if (appComponents.parameterException != null) {
                throw appComponents.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "createWorkspace failed: unknown result");
            }
        }
    }

    /**
     * Removes the OAuth credential for the service given by a short id. This is the only call here
     * whose reply checks start with identifier, then NoteSpec, then parameter; none set returns
     * normally.
     */
    public void deleteOAuthCredential(String authenticationToken, short serviceId) throws IdentifierException, NoteSpec, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("deleteOAuthCredential", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // CredentialIdRequest pairs the token with the short service id; getOAuthCredential sends
        // the same struct.
        new CredentialIdRequest(authenticationToken, serviceId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "deleteOAuthCredential failed: out of sequence response");
        } else {
            ResultBody log = new ResultBody(null);
            log.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Identifier first: a reply with identifier and NoteSpec both set throws
            // IdentifierException here, where most calls would throw the NoteSpec one.
            if (log.identifierException != null) {
                throw log.identifierException;
            } else if (log.noteSpecException != null) {
                throw log.noteSpecException;
            } else if (log.parameterException != null) {
                throw log.parameterException;
            }
        }
    }

    /**
     * Removes an OpenIdCredential link, sending the same CredentialRequest struct as
     * associateOpenIDWithUser. Unlike that call, the reply is a plain ResultBody, checked
     * NoteSpec, parameter, identifier.
     */
    public void dissociateOpenIDFromUser(String authenticationToken, OpenIdCredential openIdCredential) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("dissociateOpenIDFromUser", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // CredentialRequest carries the token and the OpenID credential in that order.
        new CredentialRequest(authenticationToken, openIdCredential).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "dissociateOpenIDFromUser failed: out of sequence response");
        } else {
            ResultBody scopeClickListener = new ResultBody(null);
            scopeClickListener.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (scopeClickListener.noteSpecException != null) {
                throw scopeClickListener.noteSpecException;
            } else if (scopeClickListener.parameterException != null) {
                throw scopeClickListener.parameterException;
            } else if (scopeClickListener.identifierException != null) {
                throw scopeClickListener.identifierException;
            }
        }
    }

    /**
     * Submits a SupportTicket for the token's account. Only parameter and NoteSpec are consulted
     * on the ResultBody reply, parameter first; a reply with neither set returns normally.
     */
    public void fileSupportTicket(String authenticationToken, SupportTicket supportTicket) throws ParameterException, NoteSpec, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("fileSupportTicket", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new FileSupportTicketArgs(authenticationToken, supportTicket).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "fileSupportTicket failed: out of sequence response");
        } else {
            ResultBody rotationServiceConnector = new ResultBody(null);
            rotationServiceConnector.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // These two checks are this call's only error outcomes from a well-formed reply; other
            // fields of the ResultBody play no part.
            if (rotationServiceConnector.parameterException != null) {
                throw rotationServiceConnector.parameterException;
            } else if (rotationServiceConnector.noteSpecException != null) {
                throw rotationServiceConnector.noteSpecException;
            }
        }
    }

    /**
     * Sends a ConfigValuesRequest and returns the reply's text value as a String. Exceptions are
     * checked parameter, then NoteSpec; this call has no identifier case, and an empty reply
     * raises MISSING_RESULT.
     */
    public String getConfigValuesAsJSON(String authenticationToken, ConfigValuesRequest request) throws ParameterException, NoteSpec, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getConfigValuesAsJSON", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new GetConfigValuesAsJSONArgs(authenticationToken, request).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getConfigValuesAsJSON failed: out of sequence response");
        } else {
            // For a scalar result the ValueResult gets the wire type STRING and the protocol's
            // readString as its reader, instead of a constructor through struct or list.
            ValueResult<String> membershipTextObserver = new ValueResult<>(com.evernote.thrift.protocol.TType.STRING, com.evernote.thrift.protocol.TProtocol::readString);
            membershipTextObserver.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // An empty string is non-null and is returned; only an absent value falls through to
            // the checks.
            if (membershipTextObserver.success != null) {
                return membershipTextObserver.success;
            }
            if (membershipTextObserver.parameterException != null) {
                throw membershipTextObserver.parameterException;
            } else if (membershipTextObserver.noteSpecException != null) {
                throw membershipTextObserver.noteSpecException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getConfigValuesAsJSON failed: unknown result");
            }
        }
    }

    /**
     * Fetches CrossPromotionInfo for the token's account and returns it. With no success,
     * parameter and NoteSpec are checked in that order before MISSING_RESULT.
     */
    public CrossPromotionInfo getCrossPromotionInfo(String authenticationToken) throws ParameterException, NoteSpec, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getCrossPromotionInfo", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // Only the token is sent, in the single-string TokenRequest.
        new TokenRequest(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getCrossPromotionInfo failed: out of sequence response");
        } else {
            // CrossPromotionInfo::new builds the success value through the generic struct reader.
            ValueResult<CrossPromotionInfo> reviewSyncCoroutine = ValueResult.struct(CrossPromotionInfo::new);
            reviewSyncCoroutine.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (reviewSyncCoroutine.success != null) {
                return reviewSyncCoroutine.success;
            }
            if (reviewSyncCoroutine.parameterException != null) {
                throw reviewSyncCoroutine.parameterException;
            } else if (reviewSyncCoroutine.noteSpecException != null) {
                throw reviewSyncCoroutine.noteSpecException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getCrossPromotionInfo failed: unknown result");
            }
        }
    }

    /**
     * Fetches the MessageInvitation for the token's account. Success is returned first; otherwise
     * NoteSpec, identifier and parameter are tried in that order, then MISSING_RESULT.
     */
    public MessageInvitation getMessageInvitation(String authenticationToken) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getMessageInvitation", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new TokenRequest(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getMessageInvitation failed: out of sequence response");
        } else {
            // The reply holder is built for a MessageInvitation success value.
            ValueResult<MessageInvitation> result = ValueResult.struct(MessageInvitation::new);
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            // NoteSpec is checked before identifier and parameter in this call.
            if (result.noteSpecException != null) {
                throw result.noteSpecException;
            } else if (result.identifierException != null) {
                throw result.identifierException;
            } else if (result.parameterException != null) {
                throw result.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getMessageInvitation failed: unknown result");
            }
        }
    }

    /** The details of a chat invitation, read by its id alone (the invited contact has no account yet). */
    public InviteDetails fetchInviteDetails(String inviteId) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        // The CALL header and sequence handling are the same as in every other call; only the
        // argument struct differs.
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("fetchInviteDetails", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // The invite id is written into the TokenRequest slot that token-only calls fill with the
        // authentication token; no token is sent with this call.
        new TokenRequest(inviteId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "fetchInviteDetails failed: out of sequence response");
        }
        // InviteDetails::new builds the success value when the reply carries one.
        ValueResult<InviteDetails> result = ValueResult.struct(InviteDetails::new);
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        // Success, NoteSpec, identifier and parameter form one chain; the final throw runs only
        // when all four are null.
        if (result.success != null) {
            return result.success;
        } else if (result.noteSpecException != null) {
            throw result.noteSpecException;
        } else if (result.identifierException != null) {
            throw result.identifierException;
        } else if (result.parameterException != null) {
            throw result.parameterException;
        }
        // An empty reply ends in MISSING_RESULT rather than a null return.
        throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "fetchInviteDetails failed: unknown result");
    }

    /**
     * Reads the stored OAuthCredential for a short service id. Success is returned first;
     * otherwise NoteSpec, identifier and parameter are checked in that order, then MISSING_RESULT.
     */
    public OAuthCredential getOAuthCredential(String authenticationToken, short serviceId) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getOAuthCredential", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new CredentialIdRequest(authenticationToken, serviceId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getOAuthCredential failed: out of sequence response");
        } else {
            // Built with 0, the same value getScopedGoogleOAuthCredential passes, so both calls
            // read this union the same way.
            EntityUnion entityUnion = new EntityUnion(null, 0);
            entityUnion.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (entityUnion.success != null) {
                return entityUnion.success;
            }
            // Identifier precedes parameter here, the reverse of setOAuthCredential, which reads
            // the same union type built with 1.
            if (entityUnion.noteSpecException != null) {
                throw entityUnion.noteSpecException;
            } else if (entityUnion.identifierException != null) {
                throw entityUnion.identifierException;
            } else if (entityUnion.parameterException != null) {
                throw entityUnion.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getOAuthCredential failed: unknown result");
            }
        }
    }

    /**
     * Sends a list of promotion id strings and returns the Promotion list from the reply. Success
     * comes through getPromotions(); otherwise NoteSpec, identifier and parameter are checked,
     * then MISSING_RESULT.
     */
    public List<Promotion> getPromotionStatus(String authenticationToken, List<String> list) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getPromotionStatus", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // PromotionIdsRequest pairs the token with the id list; promotionsShown sends the same
        // struct.
        new PromotionIdsRequest(authenticationToken, list).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getPromotionStatus failed: out of sequence response");
        } else {
            DataUnion noteStoreHeaderFields = new DataUnion(null, 1);
            noteStoreHeaderFields.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // getPromotions() is tested and then called again to return; an empty list is non-null
            // and counts as success.
            if (noteStoreHeaderFields.getPromotions() != null) {
                return noteStoreHeaderFields.getPromotions();
            }
            if (noteStoreHeaderFields.noteSpecException != null) {
                throw noteStoreHeaderFields.noteSpecException;
            } else if (noteStoreHeaderFields.identifierException != null) {
                throw noteStoreHeaderFields.identifierException;
            } else if (noteStoreHeaderFields.parameterException != null) {
                throw noteStoreHeaderFields.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getPromotionStatus failed: unknown result");
            }
        }
    }

    /**
     * Returns the RelatedContentSourcePreference list for the token's account. The reply is a
     * ResponseUnion whose success is read through getSuccess(); with no success, NoteSpec then
     * parameter are checked, then MISSING_RESULT.
     */
    public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(String authenticationToken) throws NoteSpec, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getRelatedContentSourcePreferences", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new TokenRequest(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getRelatedContentSourcePreferences failed: out of sequence response");
        } else {
            // Built with 2, the only ResponseUnion in this client whose result is read as a
            // success value.
            ResponseUnion responseUnion = new ResponseUnion(null, 2);
            responseUnion.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // getSuccess() is tested and then called again to return; an empty list counts as
            // success.
            if (responseUnion.getSuccess() != null) {
                return responseUnion.getSuccess();
            }
            if (responseUnion.noteSpecException != null) {
                throw responseUnion.noteSpecException;
            } else if (responseUnion.parameterException != null) {
                throw responseUnion.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getRelatedContentSourcePreferences failed: unknown result");
            }
        }
    }

    /**
     * Returns the credential from the reply. Otherwise the exceptions are checked in
     * the order NoteSpec, identifier, parameter, and code 5 is raised if none is set.
     */
    public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String googleEmail) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        // Same header and sequence handling as every call; the method name written here is what
        // selects the operation on the service.
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getScopedGoogleOAuthCredential", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // The Google account email goes in the second string of a TokenStringRequest, beside the
        // token.
        new TokenStringRequest(authenticationToken, googleEmail).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getScopedGoogleOAuthCredential failed: out of sequence response");
        } else {
            // Built with 0 like getOAuthCredential, so both calls read a credential from this
            // union the same way.
            EntityUnion searchTagClickListener = new EntityUnion(null, 0);
            searchTagClickListener.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A credential in the reply is returned before any exception field is examined.
            if (searchTagClickListener.success != null) {
                return searchTagClickListener.success;
            }
            if (searchTagClickListener.noteSpecException != null) {
                throw searchTagClickListener.noteSpecException;
            } else if (searchTagClickListener.identifierException != null) {
                throw searchTagClickListener.identifierException;
            } else if (searchTagClickListener.parameterException != null) {
                throw searchTagClickListener.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getScopedGoogleOAuthCredential failed: unknown result");
            }
        }
    }

    /**
     * Returns the eligibility from the reply. Otherwise the exceptions are checked in the
     * order NoteSpec, parameter, identifier, and code 5 is raised if none is set.
     */
    public TsdEligibility getTsdEligibility(String authenticationToken, TsdEligibilityInput input) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getTsdEligibility", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // GetTsdEligibilityArgs carries the token and the TsdEligibilityInput in that order.
        new GetTsdEligibilityArgs(authenticationToken, input).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getTsdEligibility failed: out of sequence response");
        } else {
            // TsdEligibility::new builds the success value through the generic struct reader.
            ValueResult<TsdEligibility> resultUnion = ValueResult.struct(TsdEligibility::new);
            resultUnion.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A non-null success returns at once; the exception chain is skipped.
            if (resultUnion.success != null) {
                return resultUnion.success;
            }
            if (resultUnion.noteSpecException != null) {
                throw resultUnion.noteSpecException;
            } else if (resultUnion.parameterException != null) {
                throw resultUnion.parameterException;
            } else if (resultUnion.identifierException != null) {
                throw resultUnion.identifierException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getTsdEligibility failed: unknown result");
            }
        }
    }

    /**
     * Returns the 64-bit value from the reply as a long, with nothing converted here. With no
     * value, NoteSpec, identifier and parameter are checked in that order, then MISSING_RESULT.
     */
    public long getUserCardScanningEndDate(String authenticationToken) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("getUserCardScanningEndDate", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new TokenRequest(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "getUserCardScanningEndDate failed: out of sequence response");
        } else {
            // TType.I64 and readI64 make this ValueResult decode a 64-bit integer, held as Long in
            // the generic holder.
            ValueResult<Long> result = new ValueResult<>(com.evernote.thrift.protocol.TType.I64, com.evernote.thrift.protocol.TProtocol::readI64);
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Presence is tested with isSetSuccess() instead of the null checks the other calls
            // use, and the value is returned as the method's primitive long; a reply value of 0 is
            // returned as 0 like any other.
            if (result.isSetSuccess()) {
                return result.success;
            }
            // Reached only when the success flag is not set.
            if (result.noteSpecException != null) {
                throw result.noteSpecException;
            } else if (result.identifierException != null) {
                throw result.identifierException;
            } else if (result.parameterException != null) {
                throw result.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "getUserCardScanningEndDate failed: unknown result");
            }
        }
    }

    /**
     * Sends a file name, a notebook name and three flags for the token's account. Nothing is
     * returned; NoteSpec, identifier and parameter are checked in that order on the ResultBody
     * reply.
     */
    public void importNotesFromEnex(String authenticationToken, String fileName, String notebookName, boolean createTags, boolean addAttributes, boolean useInnerTags) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("importNotesFromEnex", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // The six values go into ImportNotesFromEnexArgs positionally; the three booleans sit side
        // by side, so mixing up createTags, addAttributes and useInnerTags would still compile.
        new ImportNotesFromEnexArgs(authenticationToken, fileName, notebookName, createTags, addAttributes, useInnerTags).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "importNotesFromEnex failed: out of sequence response");
        } else {
            ResultBody result = new ResultBody(null);
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // The first set field among NoteSpec, identifier and parameter is thrown; none set
            // means the call succeeded.
            if (result.noteSpecException != null) {
                throw result.noteSpecException;
            } else if (result.identifierException != null) {
                throw result.identifierException;
            } else if (result.parameterException != null) {
                throw result.parameterException;
            }
        }
    }

    /**
     * Records a ShareNoteEvent. Like fetchInviteDetails it takes no token argument; the event is
     * the whole request. Checks run parameter, identifier, NoteSpec, and none set returns
     * normally.
     */
    public void insertShareNoteEventLog(ShareNoteEvent intentUtil) throws ParameterException, IdentifierException, NoteSpec, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("insertShareNoteEventLog", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // InsertShareNoteEventLogArgs wraps the event as the only argument.
        new InsertShareNoteEventLogArgs(intentUtil).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "insertShareNoteEventLog failed: out of sequence response");
        } else {
            ResultBody appComponents = new ResultBody(null);
            appComponents.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Parameter is tested first here, then identifier, with NoteSpec last.
            if (appComponents.parameterException != null) {
                throw appComponents.parameterException;
            } else if (appComponents.identifierException != null) {
                throw appComponents.identifierException;
            } else if (appComponents.noteSpecException != null) {
                throw appComponents.noteSpecException;
            }
        }
    }

    /**
     * Sends a workspace guid for the token's account. The ResultBody reply is checked NoteSpec,
     * parameter, identifier; none set returns normally.
     */
    public void leaveWorkspace(String authenticationToken, String workspaceGuid) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("leaveWorkspace", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // workspaceGuid fills the second string of TokenStringRequest.
        new TokenStringRequest(authenticationToken, workspaceGuid).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "leaveWorkspace failed: out of sequence response");
        } else {
            ResultBody log = new ResultBody(null);
            log.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // First non-null field wins in the order NoteSpec, parameter, identifier.
            if (log.noteSpecException != null) {
                throw log.noteSpecException;
            } else if (log.parameterException != null) {
                throw log.parameterException;
            } else if (log.identifierException != null) {
                throw log.identifierException;
            }
        }
    }

    /**
     * Sends a notebook guid for the token's account. Request struct, reply type and check order
     * match leaveWorkspace; only the method name in the header differs.
     */
    public void moveNotebookToAccount(String authenticationToken, String notebookGuid) throws NoteSpec, ParameterException, IdentifierException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("moveNotebookToAccount", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // notebookGuid takes the second string slot of TokenStringRequest.
        new TokenStringRequest(authenticationToken, notebookGuid).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "moveNotebookToAccount failed: out of sequence response");
        } else {
            ResultBody scopeClickListener = new ResultBody(null);
            scopeClickListener.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Checked in the order NoteSpec, parameter, identifier, as in leaveWorkspace.
            if (scopeClickListener.noteSpecException != null) {
                throw scopeClickListener.noteSpecException;
            } else if (scopeClickListener.parameterException != null) {
                throw scopeClickListener.parameterException;
            } else if (scopeClickListener.identifierException != null) {
                throw scopeClickListener.identifierException;
            }
        }
    }

    /**
     * Sends a list of promotion id strings and returns the Promotion list from the reply. Request
     * struct, reply union, check order and MISSING_RESULT case match getPromotionStatus; only the
     * method name differs.
     */
    public List<Promotion> promotionsShown(String authenticationToken, List<String> list) throws NoteSpec, IdentifierException, ParameterException, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("promotionsShown", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        new PromotionIdsRequest(authenticationToken, list).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "promotionsShown failed: out of sequence response");
        } else {
            // Built with 1, matching getPromotionStatus, so the list is read through
            // getPromotions().
            DataUnion saveThread = new DataUnion(null, 1);
            saveThread.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (saveThread.getPromotions() != null) {
                return saveThread.getPromotions();
            }
            // With no list, NoteSpec, identifier and parameter are tried in that order before
            // MISSING_RESULT.
            if (saveThread.noteSpecException != null) {
                throw saveThread.noteSpecException;
            } else if (saveThread.identifierException != null) {
                throw saveThread.identifierException;
            } else if (saveThread.parameterException != null) {
                throw saveThread.parameterException;
            } else {
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.MISSING_RESULT, "promotionsShown failed: unknown result");
            }
        }
    }

    /**
     * Sends AppFeedback for the token's account. The ResultBody reply is checked for parameter,
     * then NoteSpec, and the call returns normally when neither is set.
     */
    public void sendAppFeedback(String authenticationToken, AppFeedback feedback) throws ParameterException, NoteSpec, com.evernote.thrift.TException {
        this.outputProtocol.writeMessageBegin(new com.evernote.thrift.protocol.TMessage("sendAppFeedback", com.evernote.thrift.protocol.TMessageType.CALL, ++seqid));
        // SendAppFeedbackArgs carries the token and the feedback in that order.
        new SendAppFeedbackArgs(authenticationToken, feedback).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        com.evernote.thrift.protocol.TMessage message = this.inputProtocol.readMessageBegin();
        if (message.type == com.evernote.thrift.protocol.TMessageType.EXCEPTION) {
            com.evernote.thrift.TApplicationException read = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw read;
        } else if (message.seqid != seqid) {
            throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.BAD_SEQUENCE_ID, "sendAppFeedback failed: out of sequence response");
        } else {
            ResultBody result = new ResultBody(null);
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Two checks only, matching the two declared exceptions besides TException; parameter
            // wins when both are set.
            if (result.parameterException != null) {
                throw result.parameterException;
            } else if (result.noteSpecException != null) {
                throw result.noteSpecException;
            }
        }
    }
}
