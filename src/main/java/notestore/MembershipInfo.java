/*
 * Extends a shared notebook record with a member's display name, privileges and restrictions, in
 * field ids 9 to 12. readField, an override of SharedNotebook's, handles these four ids and hands
 * every other header back to it. write puts these fields first and then calls the parent's write.
 * Privileges go on the wire as enum positions and are read back through the same index check
 * Invitation uses.
 */
package notestore;

import java.util.HashSet;
import java.util.Set;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TType;

import types.SharedNotebook;

/**
 * A member of a shared notebook: the privilege given to them alone, the best one they have (also
 * through their business), and the privileges they may not be given.
 */
public class MembershipInfo extends SharedNotebook {
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 9);
    private static final TField INDIVIDUAL_PRIVILEGE_FIELD = new TField("individualPrivilege", TType.I32, (short) 10);
    private static final TField BEST_PRIVILEGE_FIELD = new TField("bestPrivilege", TType.I32, (short) 11);
    private static final TField RESTRICTIONS_FIELD = new TField("restrictions", TType.SET, (short) 12);

    private String displayName;
    private SharePrivilege individualPrivilege;
    private SharePrivilege bestPrivilege;
    /**
     * Null until field 12 is read; there is no setter, so an object built in code never writes
     * field 12.
     */
    private Set<SharePrivilege> restrictions;

    public String getDisplayName() {
        return displayName;
    }

    public void setIndividualPrivilege(SharePrivilege individualPrivilege) {
        this.individualPrivilege = individualPrivilege;
    }

    public SharePrivilege getBestPrivilege() {
        return bestPrivilege;
    }

    public void setBestPrivilege(SharePrivilege bestPrivilege) {
        this.bestPrivilege = bestPrivilege;
    }

    public Set<SharePrivilege> getRestrictions() {
        return restrictions;
    }

    @Override
    protected void readField(TProtocol protocol, TField field) throws TException {
        if (field.id == 9 && field.type == TType.STRING) {
            displayName = protocol.readString();
        } else if (field.id == 10 && field.type == TType.I32) {
            individualPrivilege = privilege(protocol.readI32());
        } else if (field.id == 11 && field.type == TType.I32) {
            bestPrivilege = privilege(protocol.readI32());
        } else if (field.id == 12 && field.type == TType.SET) {
            TSet set = protocol.readSetBegin();
            // A capacity of twice the count keeps the set under HashSet's default 0.75 load factor
            // while it fills, so it never grows: 3 privileges give a capacity of 6. Duplicate
            // numbers collapse into one entry.
            restrictions = new HashSet<>(2 * set.size);
            for (int i = 0; i < set.size; i++) {
                restrictions.add(privilege(protocol.readI32()));
            }
        } else {
            // Every id other than 9 to 12, and those ids with an unexpected type, go to the
            // parent's handling.
            super.readField(protocol, field);
        }
    }

    /** The member's own fields, then those of the share and its end. */
    @Override
    public void write(TProtocol protocol) throws TException {
        if (displayName != null) {
            protocol.writeFieldBegin(DISPLAY_NAME_FIELD);
            protocol.writeString(displayName);
        }
        if (individualPrivilege != null) {
            protocol.writeFieldBegin(INDIVIDUAL_PRIVILEGE_FIELD);
            // ordinal() pairs with privilege() in read, so the numbers written here read back as
            // the same constants as long as SharePrivilege's order is unchanged.
            protocol.writeI32(individualPrivilege.ordinal());
        }
        if (bestPrivilege != null) {
            protocol.writeFieldBegin(BEST_PRIVILEGE_FIELD);
            protocol.writeI32(bestPrivilege.ordinal());
        }
        if (restrictions != null) {
            protocol.writeFieldBegin(RESTRICTIONS_FIELD);
            // A set header is encoded as a list header is.
            protocol.writeListBegin(new TList(TType.I32, restrictions.size()));
            for (SharePrivilege restriction : restrictions) {
                protocol.writeI32(restriction.ordinal());
            }
        }
        super.write(protocol);
    }

    /** The privilege of this number, as Invitation reads it; null for one not known. */
    private static SharePrivilege privilege(int value) {
        SharePrivilege[] privileges = SharePrivilege.values();
        return value >= 0 && value < privileges.length ? privileges[value] : null;
    }
}
