package com.evernote.note.composer.richtext;

import callback.AttachmentSaveCallback;

/**
 * Applies a boolean to the event manager's config.
 */
class BooleanSettingCallback implements AttachmentSaveCallback<Boolean> {
    final RichTextComposerCe editor;

    BooleanSettingCallback(RichTextComposerCe richTextComposerCe) {
        editor = richTextComposerCe;
    }

    @Override
    public void accept(Boolean value) {
        // Compared before it is stored, so the fragment hears only of a real change.
        boolean changed = editor.ceEventRouter.getContext().isEnabled() != value;
        editor.ceEventRouter.getContext().setEnabled(value);
        if (changed) {
            editor.fragment.refreshToolbarState();
        }
    }
}
