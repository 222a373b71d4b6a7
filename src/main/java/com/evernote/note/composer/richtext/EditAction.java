package com.evernote.note.composer.richtext;

import java.util.ArrayList;
import java.util.List;

/**
 * A marker span that an undo or redo leaves on the text it replaced. The composer's text watcher
 * removes it and sets each listed span again at its start and end, as exclusive, so that restored
 * styles do not grow into text typed next to them.
 */
public class EditAction {
    public final List<Object> spans = new ArrayList<>();
    public final List<Integer> starts = new ArrayList<>();
    public final List<Integer> ends = new ArrayList<>();
}
