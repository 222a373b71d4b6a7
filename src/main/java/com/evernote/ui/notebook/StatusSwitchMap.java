package com.evernote.ui.notebook;

import com.evernote.util.EditionHelper;

import engine.EngineFlags;

/* Maps the description status values to the cases of the publish switch. */
class StatusSwitchMap {
  static final int[] ordinalMap = new int[EditionHelper.descriptionStatuses().length];

  static {
    // An entry left at 0 falls to the switch's default branch, the same as a valid description.
    try {
      ordinalMap[EngineFlags.ordinal(3)] = 1;
    } catch (NoSuchFieldError e1) {
    }
    try {
      ordinalMap[EngineFlags.ordinal(2)] = 2;
    } catch (NoSuchFieldError e1) {
    }
    try {
      ordinalMap[EngineFlags.ordinal(1)] = 3;
    } catch (NoSuchFieldError e1) {
    }
  }
}
