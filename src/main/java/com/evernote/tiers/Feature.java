package com.evernote.tiers;

import app.note.ServiceLevel;

/**
 * One feature of the tiers: its key, the strings of its title, description and icon glyph, the
 * lowest tier that has it, and whether it is new.
 */
public class Feature {
    public final String key;
    public final int titleResId;
    public final int descriptionResId;
    public final int iconResId;
    /** A longer description; 0 when the feature has none. */
    public int verboseDescriptionRes;
    public final boolean isNew;
    /** Shown with the tier's accent. */
    public boolean highlighted;
    public final ServiceLevel minLevel;

    public Feature(String key, int titleResId, int descriptionResId, int iconResId) {
        this(key, titleResId, descriptionResId, iconResId, false, ServiceLevel.BASIC);
    }

    public Feature(String key, int titleResId, int descriptionResId, int iconResId, boolean isNew) {
        this(key, titleResId, descriptionResId, iconResId, isNew, ServiceLevel.BASIC);
    }

    public Feature(String key, int titleResId, int descriptionResId, int iconResId, ServiceLevel minLevel) {
        this(key, titleResId, descriptionResId, iconResId, false, minLevel);
    }

    private Feature(String key, int titleResId, int descriptionResId, int iconResId, boolean isNew, ServiceLevel minLevel) {
        this.key = key;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.iconResId = iconResId;
        this.isNew = isNew;
        this.minLevel = minLevel;
    }

    public static boolean matches(Feature feature, String key) {
        return feature != null && feature.key.equals(key);
    }
}
