package app.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Timeline;
import app.util.FieldComparator;

import com.google.android.gms.internal.mlkit_common.l0_2;
import com.google.android.gms.internal.mlkit_common.x_2;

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
        return Arrays.hashCode(new Object[]{null, null, null});
    }

    @Override
    @NonNull
    public String toString() {
        l0_2 newBuilder = x_2.b("RemoteModel");
        newBuilder.a("modelName", null);
        newBuilder.a("baseModel", null);
        newBuilder.a("modelType", null);
        return newBuilder.toString();
    }
}
