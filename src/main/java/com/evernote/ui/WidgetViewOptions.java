/*
 * Turns a widget's view-option bit mask into display text and tests single bits: 4 for images, 8
 * for tags and 2 for text.
 */
package com.evernote.ui;

import android.content.Context;

import com.obnevio.lightnote.R;

public final class WidgetViewOptions {
  static final int[] optionLabels = new int[]{R.string.widget_view_options_images, R.string.widget_view_options_tag, R.string.widget_view_options_text};
  /**
   * Flags pair with labels by index; the loop stops at the shorter array, so only the first three
   * flags are checked.
   */
  static final int[] optionFlags = new int[]{4, 8, 2, 16};

  public static String getViewOptionsText(Context context, int viewOptions) {
    int arrayLength = optionLabels.length;
    int[] sortedOptislabels = new int[arrayLength];
    int tempCount = 0;

    int stringid;
    // Labels of set bits are packed to the front in table order. For mask 6 (4|2), the labels are
    // images and text, and tempCount is 2.
    for (stringid = 0; stringid < optionFlags.length && stringid < optionLabels.length; ++stringid) {
      if ((optionFlags[stringid] & viewOptions) > 0) {
        sortedOptislabels[tempCount] = optionLabels[stringid];
        ++tempCount;
      }
    }

    // Unused slots get the empty string resource so the format call always has three valid
    // arguments.
    for (int i = tempCount; i < arrayLength; ++i) {
      sortedOptislabels[i] = R.string.empty;
    }

    // The label count picks the template, and a count of 0 uses the zero template.
    switch (tempCount) {
      case 1:
        stringid = R.string.widget_view_options_one;
        break;
      case 2:
        stringid = R.string.widget_view_options_two;
        break;
      case 3:
        stringid = R.string.widget_view_options_three;
        break;
      default:
        stringid = R.string.widget_view_options_zero;
    }

    return context.getString(stringid, context.getString(sortedOptislabels[0]), context.getString(sortedOptislabels[1]), context.getString(sortedOptislabels[2]));
  }

  public static boolean hasImages(int viewOptions) {
    return (viewOptions & 4) == 4;
  }

  public static boolean hasTags(int viewOptions) {
    return (viewOptions & 8) == 8;
  }

  public static boolean hasText(int viewOptions) {
    return (viewOptions & 2) == 2;
  }
}
