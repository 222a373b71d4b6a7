/*
 * Null-safe equality: true for the same reference, both null, or o1.equals(o2).
 */
package com.evernote.util;

public class ObjectUtil {
    public static boolean objectsEqual(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
