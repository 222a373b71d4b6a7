package com.evernote.sharing.qzone;

/**
 * type of the presenter held by {@link YXQzoneDialogBuilder}
 */
public interface QzoneShareTarget {


}
