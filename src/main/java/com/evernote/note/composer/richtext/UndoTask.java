package com.evernote.note.composer.richtext;

/** Undoes the composer's last step; posted from the Ctrl+Z shortcut. */
class UndoTask implements Runnable {
    private final RichTextComposer composer;

    UndoTask(RichTextComposer composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        composer.getContentModel().undo();
    }
}
