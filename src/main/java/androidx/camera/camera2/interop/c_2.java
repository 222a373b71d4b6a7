package androidx.camera.camera2.interop;

import java.util.List;

/**
 * The album's MIME type filter: the types that the picker leaves out.
 */
public final class c_2 {

    public final List<String> mimeTypes;

    public c_2(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }
}
