package render;

/**
 * Names an attachment for display: its file name, and a description where the type has one.
 */
public interface AttachmentIconProvider {
    String[] getDisplayNameAndDesc(String mimeType, String fileName, String altLabel);
}
