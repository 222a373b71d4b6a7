package com.evernote.note.composer.draft;

public class Draft {
}
