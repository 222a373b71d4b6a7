/*
 * Carries the tier-selection eligibility answer and moves it to and from a Thrift protocol as a
 * struct of five fields with ids 1 to 5. read consumes fields until the STOP marker and fills only
 * those whose id and wire type both match. write emits field 1 on every call, fields 2 to 5 only
 * when set, and then the STOP marker. The object fields count as set when non-null, while the long
 * has its own flag.
 */
package app.requests;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Set;

/** Whether, when and how the tier-selection display is to be shown to the user. */
public class TsdEligibility implements TBase<TsdEligibility> {
    /**
     * These ids and wire types must agree with the checks in read, or a struct written here would
     * be skipped when it is read back.
     */
    private static final TField SHOULD_SHOW_TSD_FIELD = new TField("shouldShowTsd", TType.BOOL, (short) 1);
    private static final TField TSD_TYPE_FIELD = new TField("tsdType", TType.I32, (short) 2);
    private static final TField TSD_TIMING_FIELD = new TField("tsdTiming", TType.SET, (short) 3);
    private static final TField TSD_VARIATION_FIELD = new TField("tsdVariation", TType.I32, (short) 4);
    private static final TField TIME_TO_LIVE_FIELD = new TField("timeToLive", TType.I64, (short) 5);

    /**
     * Written on every call to write, since a primitive boolean has no unset state; a struct read
     * without field 1 keeps false.
     */
    private boolean shouldShowTsd;
    private CommerceTargeting tsdType;
    private Set<CommerceTiming> tsdTiming;
    private TsdVariation tsdVariation;
    private long timeToLive;
    /**
     * Tells an unset time-to-live apart from a real 0, which the long alone cannot do; only
     * setTimeToLive turns it on.
     */
    private boolean timeToLiveIsSet;

    public boolean isShouldShowTsd() {
        return shouldShowTsd;
    }

    public void setShouldShowTsd(boolean shouldShowTsd) {
        this.shouldShowTsd = shouldShowTsd;
    }

    public CommerceTargeting getTsdType() {
        return tsdType;
    }

    public void setTsdType(CommerceTargeting tsdType) {
        this.tsdType = tsdType;
    }

    public boolean isSetTsdType() {
        return tsdType != null;
    }

    public Set<CommerceTiming> getTsdTiming() {
        return tsdTiming;
    }

    public void setTsdTiming(Set<CommerceTiming> tsdTiming) {
        this.tsdTiming = tsdTiming;
    }

    public boolean isSetTsdTiming() {
        return tsdTiming != null;
    }

    public TsdVariation getTsdVariation() {
        return tsdVariation;
    }

    public void setTsdVariation(TsdVariation tsdVariation) {
        this.tsdVariation = tsdVariation;
    }

    public boolean isSetTsdVariation() {
        return tsdVariation != null;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        this.timeToLiveIsSet = true;
    }

    public boolean isSetTimeToLive() {
        return timeToLiveIsSet;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields may arrive in any order; each matching field overwrites its member, so a later
        // duplicate wins.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.BOOL) {
                shouldShowTsd = protocol.readBool();
            } else if (field.id == 2 && field.type == TType.I32) {
                tsdType = CommerceTargeting.findByValue(protocol.readI32());
            } else if (field.id == 3 && field.type == TType.SET) {
                TSet set = protocol.readSetBegin();
                // Twice the element count keeps HashSet from rehashing while it fills; for
                // example, 3 elements ask for a capacity of 6, which HashSet rounds up to 8 with a
                // resize threshold of 6.
                tsdTiming = new HashSet<>(2 * set.size);
                for (int i = 0; i < set.size; i++) {
                    tsdTiming.add(CommerceTiming.findByValue(protocol.readI32()));
                }
            } else if (field.id == 4 && field.type == TType.I32) {
                // An I32 that matches no TsdVariation constant gives null, so isSetTsdVariation is
                // false after the read.
                tsdVariation = TsdVariation.findByValue(protocol.readI32());
            } else if (field.id == 5 && field.type == TType.I64) {
                // Going through the setter raises timeToLiveIsSet, so a read value of 0 still
                // counts as set and is written back.
                setTimeToLive(protocol.readI64());
            } else {
                // Unknown ids, and known ids of another type, are skipped whole so the stream
                // stays at the next field header.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldBegin(SHOULD_SHOW_TSD_FIELD);
        protocol.writeBool(shouldShowTsd);
        if (isSetTsdType()) {
            protocol.writeFieldBegin(TSD_TYPE_FIELD);
            protocol.writeI32(tsdType.getValue());
        }
        if (isSetTsdTiming()) {
            protocol.writeFieldBegin(TSD_TIMING_FIELD);
            // A set header is encoded as a list header is.
            protocol.writeListBegin(new TList(TType.I32, tsdTiming.size()));
            for (CommerceTiming timing : tsdTiming) {
                protocol.writeI32(timing.getValue());
            }
        }
        if (isSetTsdVariation()) {
            protocol.writeFieldBegin(TSD_VARIATION_FIELD);
            protocol.writeI32(tsdVariation.getValue());
        }
        if (isSetTimeToLive()) {
            protocol.writeFieldBegin(TIME_TO_LIVE_FIELD);
            protocol.writeI64(timeToLive);
        }
        // Ends the struct; read depends on this marker to leave its loop.
        protocol.writeFieldStop();
    }
}
