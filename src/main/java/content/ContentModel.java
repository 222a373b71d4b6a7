package content;

/**
 * The undo history of a composer's content, as RichTextComposer.getContentModel hands it out.
 */
public interface ContentModel {
    boolean undo();

    boolean redo();
}
