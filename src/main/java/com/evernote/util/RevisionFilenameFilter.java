/*
 * A FilenameFilter whose accept both selects files named like prefix[ (N)]suffix and records each
 * N into the shared revisions list, using 0 for the bare name. Prefix and suffix match
 * case-insensitively.
 */
package com.evernote.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

class RevisionFilenameFilter implements FilenameFilter {
  /**
   * The position where an optional " (N)" part starts.
   */
  final int baseLength;
  final int suffixLength;
  final String prefix;
  final int prefixLength;
  final String suffix;
  /**
   * Filled as a side effect of listing. Several accepts may add entries, and the caller reads them
   * afterwards.
   */
  final ArrayList revisions;

  RevisionFilenameFilter(int baseLength, int suffixLength, String prefix, int prefixLength, String suffix, ArrayList revisions) {
    this.baseLength = baseLength;
    this.suffixLength = suffixLength;
    this.prefix = prefix;
    this.prefixLength = prefixLength;
    this.suffix = suffix;
    this.revisions = revisions;
  }

  @Override
  public boolean accept(File dir, String name) {
    int length = name.length();
    // For example, with prefix "note", baseLength 4 and suffix ".txt", suffixLength 4, "note.txt"
    // has length 8 and adds revision 0.
    if (length >= this.baseLength + this.suffixLength && name.regionMatches(true, 0, this.prefix, 0, this.prefixLength)) {
      if (this.suffix != null && !name.regionMatches(true, length - this.suffixLength, this.suffix, 0, this.suffixLength)) {
        return false;
      } else if (length == this.baseLength + this.suffixLength) {
        this.revisions.add(0);
        return true;
      } else if (this.baseLength > 0 && length >= this.baseLength + this.suffixLength + 3) {
        try {
          // For "note (3).txt", the substring between positions 4 and 8 is " (3)". The digits at
          // positions 6 to 7 then parse to 3.
          if (name.substring(this.baseLength, length - this.suffixLength).matches("^ \\(\\d+\\)$")) {
            this.revisions.add(Integer.parseInt(name.substring(this.baseLength + 2, length - this.suffixLength - 1)));
            return true;
          }
        } catch (Exception e) {
          FileUtils.LOGGER.error("getNextFileRevisionName(): error: ", e);
          return false;
        }

        return false;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
}
