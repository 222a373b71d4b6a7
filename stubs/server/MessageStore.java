/*
 * Stand-in for the app's server (see StandInServer): the message store (<url>/shard/<shard>/messagestore),
 * where the work-chat threads are kept. Threads, messages and thread changes come from what the app
 * sent; every change gets the next event id, and a sync hands a user what changed in the threads
 * the user takes part in after the event id the app has. A recipient who has no account here gets
 * an invitation, which the utility service's fetchInviteDetails reads.
 */
package server;

import app.note.Contact;
import app.note.ContactType;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import errors.ErrorCode;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import messages.Message;
import messagestore.ChangeType;
import messagestore.Identity;
import messagestore.MessageSyncChunk;
import messagestore.MessageThread;
import messagestore.ThreadChange;
import messagestore.ThreadInfo;
import messaging.InviteDetails;

/**
 * Keeps chat threads, messages, thread changes, contact identities, block states and invitations
 * in memory, with one counter for object ids and another for event ids, both shared by all of
 * them. call resolves the token and runs each method under the store's lock; being in a thread
 * means having an entry in its readBy map, which thread() checks before any change. sendMessage
 * with no thread id builds a new thread from the caller and the recipients and creates an
 * invitation for each recipient whose identity has no user id; claim later gives such an identity
 * to an account and adds that account to the invitation's thread. chunk gathers the caller's
 * threads, their messages and changes, and the identities taking part in them. It keeps the items
 * whose event id is above afterEventId, sorts them by event id and returns the first maxEntries.
 * chunkHighEventId is set to the last item returned, and updateCount to the highest pending event
 * id, or to afterEventId when nothing is newer.
 */
final class MessageStore extends ThriftEndpoint {
    /** One thread and all that happened in it. */
    private static final class Chat {
        final ThreadInfo info = new ThreadInfo();
        long eventId;
        final List<Message> messages = new ArrayList<>();
        final List<ThreadChange> changes = new ArrayList<>();
        /** Each participant's read state: the last message read, and the event that set it. */
        final Map<Integer, long[]> readBy = new HashMap<>();
    }

    private final StandInServer server;
    private long lastEventId;
    private long lastId;
    private final Map<String, Identity> identities = new LinkedHashMap<>();
    private final Map<Long, Chat> threads = new LinkedHashMap<>();
    /** For each user, the identities that user blocked or unblocked, with the event of the change. */
    private final Map<Integer, Map<Long, long[]>> blocks = new HashMap<>();
    private final Map<String, InviteDetails> invites = new LinkedHashMap<>();

    MessageStore(StandInServer server) {
        this.server = server;
    }

    /** The ids of the invitations sent so far, oldest first. */
    synchronized List<String> inviteIds() {
        return new ArrayList<>(invites.keySet());
    }

    synchronized InviteDetails invite(String inviteId) throws IdentifierException {
        InviteDetails invite = invites.get(inviteId);
        if (invite == null) {
            throw new IdentifierException("inviteId", inviteId);
        }
        return invite;
    }

    /** The account claims the invited contact: it becomes the account's, and the account joins the invitation's chat. */
    synchronized void claim(UserAccount account, String inviteId) throws IdentifierException {
        InviteDetails invite = invite(inviteId);
        Identity identity = identities.get(invite.getInvitedContactType() + ":" + invite.getInvitedContactId());
        identity.setUserId(account.id);
        identity.setEventId(++lastEventId);
        threads.get(invite.getThreadId()).readBy.putIfAbsent(account.id, new long[2]);
        invites.remove(inviteId);
    }

    @Override
    protected Map<Integer, Supplier<? extends TBase<?>>> argumentTypes(String method) {
        switch (method) {
            case "sendMessage":
                return Map.of(2, Message::new, 3, Contact::new);
            case "getMessageSyncChunk":
            case "renameThread":
            case "updateReadStatus":
            case "updateBlockStatus":
            case "updateParticipants":
                return Collections.emptyMap();
            default:
                return null;
        }
    }

    @Override
    protected synchronized Object call(String method, Args args)
            throws TException, ParameterException, NoteSpec, IdentifierException {
        UserAccount account = server.accountForToken(args.str(1));
        if (account == null) {
            throw UserStore.refusal("authenticationToken");
        }
        switch (method) {
            case "getMessageSyncChunk":
                return chunk(account, args.i64(2), args.i32(3));
            case "sendMessage":
                return send(account, args.get(2), args.get(3));
            case "renameThread": {
                String name = args.str(3);
                if (name == null || name.trim().isEmpty()) {
                    ParameterException e = new ParameterException(ErrorCode.BAD_DATA_FORMAT);
                    e.setParameter("threadName");
                    throw e;
                }
                Chat thread = thread(account, args.i64(2));
                thread.info.setName(name);
                ThreadChange change = new ThreadChange();
                change.setChangeType(ChangeType.MESSAGE_THREAD_RENAMED);
                change.setStringValue(name);
                addChange(account, thread, change);
                return null;
            }
            case "updateReadStatus": {
                Chat thread = thread(account, args.i64(2));
                long[] read = thread.readBy.get(account.id);
                read[0] = Math.max(read[0], args.i64(3));
                read[1] = ++lastEventId;
                return null;
            }
            case "updateParticipants": {
                Chat thread = thread(account, args.i64(2));
                for (Object id : args.<List<Object>>get(3)) {
                    Identity gone = identities.values().stream().filter(identity -> identity.getId() == (Long) id)
                            .findFirst().orElseThrow(() -> new IdentifierException("Identity.id", String.valueOf(id)));
                    thread.info.getParticipantIds().remove(gone.getId());
                    thread.readBy.remove(gone.getUserId());
                    ThreadChange change = new ThreadChange();
                    change.setChangeType(ChangeType.PARTICIPANT_REMOVED);
                    change.setIdentityValue(gone);
                    addChange(account, thread, change);
                }
                return null;
            }
            case "updateBlockStatus":
                blocks.computeIfAbsent(account.id, id -> new HashMap<>())
                        .put(args.i64(2), new long[]{args.bool(3) ? 1 : 0, ++lastEventId});
                return null;
            default:
                throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, method);
        }
    }

    private Chat thread(UserAccount account, long threadId) throws IdentifierException {
        Chat thread = threads.get(threadId);
        if (thread == null || !thread.readBy.containsKey(account.id)) {
            throw new IdentifierException("MessageThread.id", String.valueOf(threadId));
        }
        return thread;
    }

    /** The identity of a contact; one of an account's name is that account's. */
    private Identity identity(Contact contact) {
        String key = contact.getType() + ":" + contact.getId();
        Identity identity = identities.get(key);
        if (identity == null) {
            identity = new Identity();
            identity.setId(++lastId);
            identity.setContact(contact);
            UserAccount account = server.accountForName(contact.getId());
            identity.setUserId(account == null ? 0 : account.id);
            identity.setEventId(++lastEventId);
            identities.put(key, identity);
        }
        return identity;
    }

    private Identity identity(UserAccount account) {
        Contact contact = new Contact();
        contact.setType(ContactType.EVERNOTE);
        contact.setId(account.username);
        contact.setName(account.username);
        return identity(contact);
    }

    private Message send(UserAccount account, Message message, List<Contact> recipients)
            throws ParameterException, IdentifierException {
        if (message == null) {
            throw UserStore.refusal("message");
        }
        Chat thread;
        if (message.getMessageThreadId() != 0) {
            thread = thread(account, message.getMessageThreadId());
        } else {
            if (recipients == null || recipients.isEmpty()) {
                throw UserStore.refusal("recipients");
            }
            thread = new Chat();
            thread.info.setId(++lastId);
            Identity sender = identity(account);
            thread.info.getParticipantIds().add(sender.getId());
            thread.readBy.put(account.id, new long[2]);
            for (Contact recipient : recipients) {
                Identity identity = identity(recipient);
                if (!thread.info.getParticipantIds().contains(identity.getId())) {
                    thread.info.getParticipantIds().add(identity.getId());
                }
                if (identity.getUserId() != 0) {
                    thread.readBy.put(identity.getUserId(), new long[2]);
                } else {
                    InviteDetails invite = new InviteDetails();
                    invite.setSenderFullName(account.username);
                    invite.setInvitedContactId(recipient.getId());
                    invite.setInvitedContactType(recipient.getType());
                    invite.setThreadId(thread.info.getId());
                    invites.put(UUID.randomUUID().toString(), invite);
                }
            }
            thread.info.setGroupThread(thread.info.getParticipantIds().size() > 2);
            threads.put(thread.info.getId(), thread);
        }
        Message stored = new Message();
        stored.setId(++lastId);
        stored.setMessageThreadId(thread.info.getId());
        stored.setSenderId(account.id);
        stored.setBody(message.getBody());
        stored.setAttachments(message.getAttachments());
        stored.setReshareMessage(message.isReshareMessage());
        stored.setSentAt(message.getSentAt() != 0 ? message.getSentAt() : System.currentTimeMillis());
        stored.setEventId(++lastEventId);
        thread.messages.add(stored);
        thread.info.setMaxMessageId(stored.getId());
        thread.info.setSnippet(stored.getBody());
        thread.eventId = stored.getEventId();
        // The sender has read what it sent.
        thread.readBy.get(account.id)[0] = stored.getId();
        return stored;
    }

    private void addChange(UserAccount account, Chat thread, ThreadChange change) {
        change.setId(++lastId);
        change.setMessageThreadId(thread.info.getId());
        change.setChangedByUserId(account.id);
        change.setChangedAt(System.currentTimeMillis());
        change.setEventId(++lastEventId);
        thread.changes.add(change);
        thread.eventId = change.getEventId();
    }

    /** What changed after afterEventId in the user's threads, the oldest maxEntries items. */
    private MessageSyncChunk chunk(UserAccount account, long afterEventId, int maxEntries) {
        List<Object[]> items = new ArrayList<>();
        Map<Long, long[]> blocked = blocks.getOrDefault(account.id, Collections.emptyMap());
        List<Long> participants = new ArrayList<>();
        for (Chat thread : threads.values()) {
            long[] read = thread.readBy.get(account.id);
            if (read == null) {
                continue;
            }
            MessageThread userThread = new MessageThread();
            userThread.setMessageThread(thread.info);
            userThread.setLastReadMessageId(read[0]);
            userThread.setEventId(Math.max(thread.eventId, read[1]));
            items.add(new Object[]{userThread.getEventId(), userThread});
            for (Message message : thread.messages) {
                items.add(new Object[]{message.getEventId(), message});
            }
            for (ThreadChange change : thread.changes) {
                items.add(new Object[]{change.getEventId(), change});
            }
            participants.addAll(thread.info.getParticipantIds());
        }
        for (Identity identity : identities.values()) {
            if (participants.contains(identity.getId())) {
                long[] block = blocked.get(identity.getId());
                Identity seen = new Identity();
                seen.setId(identity.getId());
                seen.setContact(identity.getContact());
                seen.setUserId(identity.getUserId());
                seen.setBlocked(block != null && block[0] == 1);
                seen.setEventId(block == null ? identity.getEventId() : Math.max(identity.getEventId(), block[1]));
                items.add(new Object[]{seen.getEventId(), seen});
            }
        }
        items.removeIf(item -> (Long) item[0] <= afterEventId);
        items.sort(Comparator.comparingLong(item -> (Long) item[0]));
        MessageSyncChunk chunk = new MessageSyncChunk();
        chunk.setChunkHighEventId(afterEventId);
        chunk.setUpdateCount(items.isEmpty() ? afterEventId : (Long) items.get(items.size() - 1)[0]);
        for (Object[] item : items.subList(0, Math.min(maxEntries, items.size()))) {
            chunk.setChunkHighEventId((Long) item[0]);
            if (item[1] instanceof MessageThread) {
                chunk.getThreads().add((MessageThread) item[1]);
            } else if (item[1] instanceof Message) {
                chunk.getMessages().add((Message) item[1]);
            } else if (item[1] instanceof ThreadChange) {
                chunk.getThreadChanges().add((ThreadChange) item[1]);
            } else {
                chunk.getIdentities().add((Identity) item[1]);
            }
        }
        return chunk;
    }
}
