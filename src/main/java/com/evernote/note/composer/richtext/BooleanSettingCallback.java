package com.evernote.note.composer.richtext;

import callback.AttachmentSaveCallback;

/**
 * Applies a boolean to the event manager's config.
 */
class BooleanSettingCallback implements AttachmentSaveCallback {
    final RichTextComposerCe editor;

    BooleanSettingCallback(RichTextComposerCe richTextComposerCe) {
        editor = richTextComposerCe;
    }

    @Override
    public void accept(Object o) {
        Boolean value = (Boolean) o;
        // Compared before setEnabled so onSettingChanged fires only on a real change; a null
        // Boolean throws when unboxed.
        boolean needLayout = editor.eventManager.getConfig().isEnabled() != value.booleanValue();
        editor.eventManager.getConfig().setEnabled(value);
        if (needLayout) {
            editor.editNoteFragment.onSettingChanged();
        }
    }
}
