package callback;

/**
 * What a list of tags asks its screen about the tags it shows; the tag edit dialog's is
 * {@code TagEditDialogFragment.TagSelection}, which tells which tags are picked.
 */
public interface TagSelectionListener<T> {
}
