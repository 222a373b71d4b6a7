package content;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.note.NoteAttributes;

/**
 * A note's content class: the kind of content it holds, stored in its attributes as the string
 * value. The empty value is a plain note.
 */
public enum ContentClasses {
    NONE(""),
    DEFAULT(""),
    CONTENT_CLASS_PREFIX("lightnote"),
    RTE("lightnote.rte"),
    EDITABLE("lightnote.editable"),
    EDITABLE_LEGACY("lightnote.editable.legacy"),
    TODO("lightnote.todo"),
    EXCLUDED("lightnote.excluded"),
    WEB_CLIP("lightnote.webclip"),
    ABSTRACT_REQUESTED("lightnote.webclip.abstract"),
    AUTO_GENERATE_ABSTRACT("lightnote.webclip.abstract.auto"),
    MIND_MAP("lightnote.mindmap"),
    MINDMAP_TABLE("lightnote.mindmap.table"),
    BUSINESS_CARD("lightnote.bizcard"),
    PRIMARY_SPECIAL_CLASS("lightnote.special.primary"),
    SECONDARY_SPECIAL_CLASS("lightnote.special.secondary"),
    NO_API_COPY("lightnote.noapicopy"),
    MINI_PROGRAM("lightnote.miniprogram");

    /** The extra that carries a content class value in an intent. */
    public static final String EXTRA_CONTENT_CLASS = "CONTENT_CLASS";
    /** The bundle key of a list of content class values. */
    public static final String EXTRA_CONTENT_CLASSES = "CONTENT_CLASSES";
    /** The type of a PDF's thumbnail, as getType returns it. */
    public static final String PDF_THUMBNAIL = "lightnote.pdf.thumbnail";

    public static final ContentClasses RTE_CLASS = RTE;
    public static final ContentClasses DEFAULT_CLIP = WEB_CLIP;
    public static final ContentClasses CLIPPER = WEB_CLIP;

    private final String value;

    ContentClasses(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return value;
    }

    public String getName() {
        return value;
    }

    public String getContentClass() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }

    /** The handler that reprocesses a copied note of this class; none of this app's classes has one. */
    @androidx.annotation.Nullable
    public <E> contentclass.ContentClassHandler<E> getHandler() {
        return null;
    }

    public boolean isDefault() {
        return value.isEmpty();
    }

    /** Plain notes and the editor's own classes can be edited. */
    public boolean isEditable() {
        return isEmpty() || this == RTE || this == EDITABLE || this == EDITABLE_LEGACY;
    }

    /** Editable in the note editor: as isEditable(), and web clips too for an account with AI features on, as a clip's summary is written into it. */
    public boolean isEditable(boolean aiEnabled) {
        return isEditable() || aiEnabled && value.startsWith(WEB_CLIP.value);
    }

    /** A note of no special kind: not a mind map, business card, clip or special class. */
    public boolean isRegularNote() {
        return isEditable() || this == TODO;
    }

    /** The class with this value; unknown and empty values give NONE. */
    public static ContentClasses fromString(String value) {
        if (value != null && !value.isEmpty()) {
            for (ContentClasses contentClass : values()) {
                if (contentClass.value.equals(value)) {
                    return contentClass;
                }
            }
        }
        return NONE;
    }

    public static ContentClasses fromContentClass(String value) {
        return fromString(value);
    }

    public static ContentClasses fromValue(String value) {
        return fromString(value);
    }

    public static ContentClasses parse(String value) {
        return fromString(value);
    }

    /** A note without a content class of its own takes the one its source app stands for. */
    public static ContentClasses fromSourceApp(String sourceApp) {
        return fromString(sourceApp);
    }

    public static ContentClasses parseFallback(String sourceApp) {
        return fromSourceApp(sourceApp);
    }

    public static ContentClasses fromAttributes(NoteAttributes attributes) {
        return attributes == null ? NONE : fromString(attributes.getContentClass());
    }

    public static ContentClasses fromIntent(Intent intent) {
        return intent == null ? NONE : fromString(intent.getStringExtra(EXTRA_CONTENT_CLASS));
    }

    public static ContentClasses getContentClass(Intent intent) {
        return fromIntent(intent);
    }

    /** The classes listed in a bundle; none when it lists none. */
    public static List<ContentClasses> listFromBundle(Bundle bundle) {
        List<ContentClasses> list = new ArrayList<>();
        List<String> values = bundle == null ? null : bundle.getStringArrayList(EXTRA_CONTENT_CLASSES);
        if (values != null) {
            for (String value : values) {
                list.add(fromString(value));
            }
        }
        return list;
    }

    /** The type part of a content class id: the id up to a '#' qualifier. */
    public static String getType(String contentClassId) {
        if (contentClassId == null) {
            return "";
        }
        int end = contentClassId.indexOf('#');
        return end < 0 ? contentClassId : contentClassId.substring(0, end);
    }
}
