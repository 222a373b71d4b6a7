package validation;

import android.content.Context;

import androidx.annotation.Nullable;

import com.obnevio.lightnote.R;

/**
 * The form a tag's name must have: 1 to 100 characters, no comma (commas part a note's tags), no
 * space at either end and no control characters.
 */
public final class TagNameValidator {
    static final int MAX_LENGTH = 100;

    private TagNameValidator() {
    }

    /** Why the name can't be a tag's, or null when it can. */
    @Nullable
    public static String validateName(Context context, @Nullable String name) {
        if (name == null || name.isEmpty()) {
            return context.getString(R.string.tag_name_empty);
        }
        if (name.length() > MAX_LENGTH) {
            return context.getString(R.string.tag_name_too_long);
        }
        if (name.indexOf(',') >= 0 || !name.equals(name.trim()) || name.chars().anyMatch(Character::isISOControl)) {
            return context.getString(R.string.tag_name_invalid);
        }
        return null;
    }
}
