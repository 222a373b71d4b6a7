/*
 * Carries four usage counts, sessions and active days over the last 7 and 30 days, and moves them
 * to and from a Thrift protocol as optional I32 fields 1 to 4. Each int is paired with a flag, so
 * a count of 0 is told apart from a count that was never given. The setters and read raise the
 * flag, and write sends only flagged counts, in id order, followed by the STOP marker.
 */
package app.requests;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Usage counts the service decides tier-selection eligibility from. */
public class TsdEligibilityInput implements TBase<TsdEligibilityInput> {
    /**
     * These ids and types must agree with the cases in read; changing one breaks round trips with
     * the other side.
     */
    private static final TField NUM_SESSIONS_LAST7_DAYS_FIELD = new TField("numSessionsLast7Days", TType.I32, (short) 1);
    private static final TField NUM_SESSIONS_LAST30_DAYS_FIELD = new TField("numSessionsLast30Days", TType.I32, (short) 2);
    private static final TField NUM_DAYS_ACTIVE_LAST7_DAYS_FIELD = new TField("numDaysActiveLast7Days", TType.I32, (short) 3);
    private static final TField NUM_DAYS_ACTIVE_LAST30_DAYS_FIELD = new TField("numDaysActiveLast30Days", TType.I32, (short) 4);

    /**
     * Each count defaults to 0 and is meaningful only while the IsSet flag below it is true.
     */
    private int numSessionsLast7Days;
    /**
     * Only setNumSessionsLast7Days and a matching field 1 in read set this flag; no shown code
     * clears it.
     */
    private boolean numSessionsLast7DaysIsSet;
    private int numSessionsLast30Days;
    private boolean numSessionsLast30DaysIsSet;
    private int numDaysActiveLast7Days;
    private boolean numDaysActiveLast7DaysIsSet;
    private int numDaysActiveLast30Days;
    private boolean numDaysActiveLast30DaysIsSet;

    public int getNumSessionsLast7Days() {
        return numSessionsLast7Days;
    }

    /**
     * Any value, 0 included, marks the count as present, so write will then send it.
     */
    public void setNumSessionsLast7Days(int numSessionsLast7Days) {
        this.numSessionsLast7Days = numSessionsLast7Days;
        this.numSessionsLast7DaysIsSet = true;
    }

    public boolean isSetNumSessionsLast7Days() {
        return numSessionsLast7DaysIsSet;
    }

    public int getNumSessionsLast30Days() {
        return numSessionsLast30Days;
    }

    public void setNumSessionsLast30Days(int numSessionsLast30Days) {
        this.numSessionsLast30Days = numSessionsLast30Days;
        this.numSessionsLast30DaysIsSet = true;
    }

    public boolean isSetNumSessionsLast30Days() {
        return numSessionsLast30DaysIsSet;
    }

    public int getNumDaysActiveLast7Days() {
        return numDaysActiveLast7Days;
    }

    public void setNumDaysActiveLast7Days(int numDaysActiveLast7Days) {
        this.numDaysActiveLast7Days = numDaysActiveLast7Days;
        this.numDaysActiveLast7DaysIsSet = true;
    }

    public boolean isSetNumDaysActiveLast7Days() {
        return numDaysActiveLast7DaysIsSet;
    }

    public int getNumDaysActiveLast30Days() {
        return numDaysActiveLast30Days;
    }

    public void setNumDaysActiveLast30Days(int numDaysActiveLast30Days) {
        this.numDaysActiveLast30Days = numDaysActiveLast30Days;
        this.numDaysActiveLast30DaysIsSet = true;
    }

    public boolean isSetNumDaysActiveLast30Days() {
        return numDaysActiveLast30DaysIsSet;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Members are not reset before reading, so a count absent from the stream keeps whatever
        // value and flag the object already had.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    // A field 1 of another wire type is skipped rather than read, which leaves
                    // both the count and its flag unchanged.
                    if (field.type == TType.I32) {
                        this.numSessionsLast7Days = protocol.readI32();
                        this.numSessionsLast7DaysIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.numSessionsLast30Days = protocol.readI32();
                        this.numSessionsLast30DaysIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.numDaysActiveLast7Days = protocol.readI32();
                        this.numDaysActiveLast7DaysIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.numDaysActiveLast30Days = protocol.readI32();
                        this.numDaysActiveLast30DaysIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids this class does not know are skipped whole, so a sender that has more fields
                // can still be read.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        // An unset count is left out of the stream, so the reader sees it as absent rather than as
        // 0; with nothing set, only the STOP marker is written.
        if (isSetNumSessionsLast7Days()) {
            protocol.writeFieldBegin(NUM_SESSIONS_LAST7_DAYS_FIELD);
            protocol.writeI32(numSessionsLast7Days);
        }
        if (isSetNumSessionsLast30Days()) {
            protocol.writeFieldBegin(NUM_SESSIONS_LAST30_DAYS_FIELD);
            protocol.writeI32(numSessionsLast30Days);
        }
        if (isSetNumDaysActiveLast7Days()) {
            protocol.writeFieldBegin(NUM_DAYS_ACTIVE_LAST7_DAYS_FIELD);
            protocol.writeI32(numDaysActiveLast7Days);
        }
        if (isSetNumDaysActiveLast30Days()) {
            protocol.writeFieldBegin(NUM_DAYS_ACTIVE_LAST30_DAYS_FIELD);
            protocol.writeI32(numDaysActiveLast30Days);
        }
        // Ends the struct; the peer's read loop stops on this marker.
        protocol.writeFieldStop();
    }
}
