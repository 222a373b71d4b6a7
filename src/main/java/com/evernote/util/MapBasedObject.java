/*
 * Stores an object's field values in an EnumMap keyed by a field enum whose constants each declare
 * an expected value type, and tracks changed fields in a long bit set indexed by ordinal.
 * Subclasses read through the typed getters and write through setValue, which records a change
 * only when the value differs, or setValueUnmarked, which stores without marking. Callers test
 * hasChanges or isSet and call resetChanges once the changes have been handled.
 */
package com.evernote.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * Saves field values to an EnumMap
 * Records changed fields as bits in a long
 */
public abstract class MapBasedObject<FieldT extends Enum<FieldT> & MapBasedObject.TypedField, SelfT extends MapBasedObject<FieldT, SelfT>> {
    private final Map<FieldT, Object> values;
    private long fieldBits;

    //region CONSTRUCTION

    protected MapBasedObject(Class<FieldT> fieldClass) {
        values = new EnumMap<FieldT, Object>(fieldClass);
    }

    //endregion

    //region INTERNAL

    private <T> T validateValue(FieldT field, T val) {
        // Null passes for any field type, so any field can be stored as absent.
        if (val == null) {
            return null;
        }

        TypedField typedField = field;
        if (typedField.type().isInstance(val)) {
            return val;
        }

        throw new IllegalArgumentException("expected a "
                + typedField.type()
                + " for field "
                + field
                + " but got a "
                + val.getClass());
    }

    private long fieldMask(final FieldT field) {
        // Ordinal 3 gives mask 0b1000; each of the first 64 ordinals gets its own bit in the long.
        return 1L << field.ordinal();
    }

    //endregion

    //region SELF

    protected abstract SelfT getSelf();

    //endregion

    //region PROTECTED ACCESSORS

    protected final boolean getBoolean(FieldT key) {
        return getBooleanOr(key, false);
    }

    protected final boolean getBooleanOr(FieldT key, boolean def) {
        Boolean val = (Boolean) values.get(key);
        // The default also goes through the type check, so calling this on a field whose declared
        // type does not accept a Boolean throws instead of returning the default.
        return val == null ? validateValue(key, def) : val;
    }

    protected final int getInt(FieldT key) {
        Integer val = (Integer) values.get(key);
        return val == null ? validateValue(key, 0) : val;
    }

    protected final long getLong(FieldT key) {
        return getLongOr(key, 0);
    }

    protected final long getLongOr(FieldT key, long def) {
        Long val = (Long) values.get(key);
        return val == null ? validateValue(key, def) : val;
    }

    protected final <T> T getValue(FieldT key) {
        @SuppressWarnings("unchecked") T val = (T) values.get(key);
        return val == null ? validateValue(key, null) : val;
    }

    protected final <T> T getValueOr(FieldT key, T def) {
        @SuppressWarnings("unchecked") T val = (T) values.get(key);
        return val == null ? validateValue(key, def) : val;
    }

    public final boolean hasChanges() {
        return fieldBits != 0;
    }

    protected final boolean isSet(FieldT field) {
        return (fieldBits & fieldMask(field)) == fieldMask(field);
    }

    //endregion

    //region PUBLIC ACCESSORS

    public final Set<FieldT> getFieldKeys() {
        // Keys stay in this set once stored, even when later set to null, and resetChanges does
        // not remove them.
        return values.keySet();
    }

    public final void resetChanges() {
        fieldBits = 0;
    }

    //endregion

    //region MUTATORS

    @SuppressWarnings("unchecked")
    protected final SelfT setValueUnmarked(final FieldT key, final Object value) {
        values.put(key, validateValue(key, value));
        // Clearing the bit means a value loaded this way does not count as a change, even if an
        // earlier setValue had marked the field.
        fieldBits &= ~fieldMask(key);
        return (SelfT) this;
    }

    protected final SelfT setValue(final FieldT key, final Object value) {
        Object currentValue = values.get(key);
        // Identity is checked first, so two nulls or the same instance count as equal without
        // calling equals.
        boolean different = currentValue != value;

        if (different && currentValue != null && value != null) {
            // Example: a stored "a" and a new but equal "a" string compare equal here, so neither
            // the map nor the change bit is touched.
            different = !currentValue.equals(value);
        }

        if (different) {
            values.put(key, validateValue(key, value));
            fieldBits |= fieldMask(key);
        }

        return getSelf();
    }

    //endregion

    //region TO STRING

    @Override
    public String toString() {
        return "MapBasedObject{" +
                "mValues=" + values +
                '}';
    }

    //endregion

    public interface TypedField {
        Class<?> type();
    }
}
