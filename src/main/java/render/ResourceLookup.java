package render;

import java.util.List;

/**
 * What a renderer needs to know about a note's resources, by their hex hash.
 */
public interface ResourceLookup {
    String getResourceUrl(String hash, List<String> mimeTypeAliases, Dimensions size);

    Dimensions getImageSize(String hash);

    String getFileName(String hash);

    String getAttachmentType(String mimeType);
}
