/*
 * Abstract base for remote model types that overrides equals, hashCode and toString. All three
 * work from fixed null values rather than from any field of the instance.
 */
package app.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Timeline;
import app.util.FieldComparator;

import com.google.common.base.MoreObjects;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Objects;

public abstract class RemoteModel {

    static {
        // Both maps are discarded.
        new EnumMap<>(Timeline.class);
        new EnumMap<>(Timeline.class);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The same reference is equal at once, and any object that is not a RemoteModel, including
        // null, is unequal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RemoteModel)) {
            return false;
        }
        Objects.requireNonNull((RemoteModel) obj);
        return FieldComparator.compare(null, null) && FieldComparator.compare(null, null) && FieldComparator.compare(null, null);
    }

    @Override
    public int hashCode() {
        // Hashes a fixed three-element array, so every instance gets the same hash code.
        return Arrays.hashCode(new Object[]{null, null, null});
    }

    @Override
    @NonNull
    public String toString() {
        // The output always carries the RemoteModel label and the three names with null values,
        // whatever the subclass.
        MoreObjects.ToStringHelper newBuilder = MoreObjects.toStringHelper("RemoteModel");
        newBuilder.add("modelName", null);
        newBuilder.add("baseModel", null);
        newBuilder.add("modelType", null);
        return newBuilder.toString();
    }
}
