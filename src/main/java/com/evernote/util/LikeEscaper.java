/*
 * Puts a backslash before each backslash, percent and underscore, handling backslash first so
 * escapes added later aren't doubled.
 */
package com.evernote.util;

public class LikeEscaper {

  public final static char[] ESCAPE_CHARS = {
      '\\', '%', '_'
  };

  public static String escapeLike(String likeString) {
    for (char c : ESCAPE_CHARS) {
      String cString = String.valueOf(c);
      likeString = likeString.replace(cString, "\\" + cString);
    }
    return likeString;
  }

}
