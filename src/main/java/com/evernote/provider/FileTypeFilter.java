package com.evernote.provider;

import java.io.File;
import java.io.FileFilter;

/**
 * Selects the cached files of a note directory that a clearing mode removes: 3 the resource data
 * and what is derived from it, 4 the ENML content, 5 the rendered HTML; any other mode every file.
 */
class FileTypeFilter implements FileFilter {
    private final int mode;

    FileTypeFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        switch (mode) {
            case 3:
                return name.endsWith(".dat") || name.endsWith(".recodata") || name.endsWith("ink.png");
            case 4:
                return name.endsWith(".enml");
            case 5:
                return name.matches("^note-v.+html$");
            default:
                return file.isFile();
        }
    }
}
