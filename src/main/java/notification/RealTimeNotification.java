/*
 * The outer thrift struct of a push message payload, holding one optional MessageNotification in
 * field 1. Parsing a payload starts here and descends into the nested struct.
 */
package notification;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What a push message carries, in thrift's binary form: news of the chats.
 */
public class RealTimeNotification implements TBase<RealTimeNotification> {
    private static final TField MESSAGE_NOTIFICATION_FIELD = new TField("messageNotification", TType.STRUCT, (short) 1);

    private MessageNotification messageNotification;

    public MessageNotification getMessageNotification() {
        return messageNotification;
    }

    public void setMessageNotification(MessageNotification messageNotification) {
        this.messageNotification = messageNotification;
    }

    public boolean isSetMessageNotification() {
        return messageNotification != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // The nested struct is created fresh and reads its own fields up to its own stop
            // marker, after which this loop continues with the next outer field.
            if (field.id == 1 && field.type == TType.STRUCT) {
                messageNotification = new MessageNotification();
                messageNotification.read(protocol);
            } else {
                // Any other field is skipped, so a payload with extra fields still yields the
                // notification.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Without a notification, only the stop marker is written.
        if (messageNotification != null) {
            protocol.writeFieldBegin(MESSAGE_NOTIFICATION_FIELD);
            messageNotification.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
