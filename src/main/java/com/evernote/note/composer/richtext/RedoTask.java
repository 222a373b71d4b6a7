package com.evernote.note.composer.richtext;

/** Redoes the composer's last undone step; posted from the Ctrl+Shift+Z shortcut. */
class RedoTask implements Runnable {
    private final RichTextComposer composer;

    RedoTask(RichTextComposer composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        composer.getContentModel().redo();
    }
}
