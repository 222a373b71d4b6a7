/*
 * Holds static helpers that treat null collections and arrays as empty. Helpers that filter return
 * either the original input or a new, smaller array. Some also handle Android TypedArray resources
 * and string arrays.
 */
package com.evernote.util;

import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils {
  public static <T> List<T> copyList(List<T> list) {
    // Always returns a new mutable list, including when the input is null.
    return list == null ? new ArrayList() : new ArrayList(list);
  }

  // 判断 target 是否是 array 中的某个元素
  public static boolean contains(Object target, Object[] array) {
    if (array != null && target != null) {
      int length = array.length;
      boolean notFound = false;
      int index = 0;

      boolean result;
      while(true) {
        result = notFound;
        if (index >= length) {
          break;
        }

        Object element = array[index];
        if (element != null && element.equals(target)) {
          result = true;
          break;
        }

        ++index;
      }

      return result;
    } else {
      return false;
    }
  }

  /**
   * Valid means 0 <= index < size. A null list makes every index invalid.
   */
  public static boolean isValidIndex(int index, List list) {
    boolean valid = false;
    if (list == null) {
      return false;
    } else {
      if (index >= 0 && index < list.size()) {
        valid = true;
      }

      return valid;
    }
  }

  public static <T> boolean isEmptyCollection(Collection<T> collection) {
    return collection == null || collection.size() == 0;
  }

  public static boolean isEmptyArray(Object[] array) {
    return array == null || array.length == 0;
  }

  /**
   * Missing resources read as -1 and are dropped. For example, three entries with one missing give
   * a 2-element array. If none are missing, the filled array is returned without copying.
   */
  public static int[] getResourceIds(@Nullable TypedArray typedArray) {
    if (typedArray == null) {
      return null;
    } else {
      int length = typedArray.length();
      int[] ids = new int[length];
      int count = 0;

      for(int index = 0; index < length; ++index) {
        int resourceId = typedArray.getResourceId(index, -1);
        if (resourceId != -1) {
          ids[count] = resourceId;
          ++count;
        }
      }

      if (count == length) {
        return ids;
      } else {
        int[] result = ids;
        if (count < length) {
          result = Arrays.copyOf(ids, count);
        }

        return result;
      }
    }
  }

  /**
   * removeEmpty true drops both null and "" entries; removeEmpty false drops only null. For
   * example, {"a", "", null} becomes {"a"} with true and {"a", ""} with false. The same array
   * instance is returned when nothing matches.
   */
  public static String[] removeEmptyStrings(@Nullable String[] strings, boolean removeEmpty) {
    if (strings == null) {
      return null;
    } else {
      int length = strings.length;
      int index = 0;

      boolean found;
      while(true) {
        // A first pass only looks for a removable entry, so the common case costs no allocation.
        if (index < length) {
          String value = strings[index];
          if ((removeEmpty ? TextUtils.isEmpty(value) : value == null)) {
            found = true;
            break;
          }

          ++index;
          continue;
        }

        found = false;
        break;
      }

      if (!found) {
        return strings;
      } else {
        // a modifiable copy, since the list backed by the array does not support remove()
        List<String> list = new ArrayList<>(Arrays.asList(strings));
        Iterator<String> iterator = list.iterator();

        while(iterator.hasNext()) {
          String value = iterator.next();
          if (removeEmpty) {
            if (!TextUtils.isEmpty(value)) {
              continue;
            }
          } else {
            if (value != null) {
              continue;
            }
          }

          iterator.remove();
        }

        return list.toArray(new String[list.size()]);
      }
    }
  }
}
