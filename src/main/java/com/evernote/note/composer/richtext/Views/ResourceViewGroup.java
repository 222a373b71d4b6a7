/*
 * Shows one note attachment in the composer and writes it back as ENML. The group keeps the
 * Attachment, the raw attribute pairs of its en-media element and those of the div around it.
 * setAttachment updates the title and starts a background load, setAttributes stores the pairs,
 * and appendDebugInfo rebuilds the markup from both. saveState packs the same three values into a
 * parcelable ResRVGSavedInstance, using the group's creation time as its id.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.ComposerBridge;
import com.evernote.note.composer.richtext.EnmlEscaper;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

/**
 * An attachment of the note in the composer: its picture, or its file name, written to the note as
 * an en-media element with the attributes it was read with.
 */
public class ResourceViewGroup extends AbstractEditTextViewGroup {
    protected static final AppLogger LOG = new AppLogger(ResourceViewGroup.class.getSimpleName(), null);

    /** The attachment and the attributes of its en-media element and of the div around it. */
    public static class ResRVGSavedInstance extends RVGSavedInstance {
        public Attachment mAttachment;
        /**
         * Flat name, value pairs as read from the en-media element, for example {"width", "300",
         * "align", "left"}; null when none were kept.
         */
        public String[] mAttributes;
        public String[] mParentAttributes;

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new ResRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new ResRVGSavedInstance[size];
            }
        };

        /**
         * Reads in the same order that writeToParcel writes: the base fields, then the attachment,
         * then the two arrays. Changing one order without the other misreads the parcel.
         */
        protected ResRVGSavedInstance(Parcel parcel) {
            super(parcel);
            // The attachment class's own class loader is passed so that the nested parcelable can
            // be recreated.
            mAttachment = parcel.readParcelable(Attachment.class.getClassLoader());
            mAttributes = parcel.createStringArray();
            mParentAttributes = parcel.createStringArray();
        }

        public ResRVGSavedInstance(long viewGroupId, boolean hasFocus, Attachment attachment, String[] attributes, String[] parentAttributes) {
            super(viewGroupId, hasFocus);
            // The base class writes this type string first into the parcel; it matches what
            // getViewType returns.
            mViewType = "ResourceViewGroup";
            mAttachment = attachment;
            mAttributes = attributes;
            mParentAttributes = parentAttributes;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mAttachment, flags);
            dest.writeStringArray(mAttributes);
            dest.writeStringArray(mParentAttributes);
        }
    }

    protected final View resourceView;
    private final TextView titleView;
    final Handler handler = new Handler(Looper.getMainLooper());
    public Attachment attachment;
    private String[] attributes;
    private String[] parentAttributes;

    public ResourceViewGroup(Context context, ViewGroup parent, ComposerBridge undoProvider) {
        super(context, parent);
        this.undoProvider = undoProvider;
        // Inflated against the parent for its layout parameters, but not attached to it here.
        resourceView = LayoutInflater.from(context).inflate(R.layout.resource_richtext_view, parent, false);
        // Made focusable, also in touch mode, so that saveState can record whether the attachment
        // itself held focus.
        resourceView.setFocusable(true);
        resourceView.setFocusableInTouchMode(true);
        imageView = resourceView.findViewById(R.id.resource_image);
        titleView = resourceView.findViewById(R.id.resource_title);
    }

    /** Shows the attachment: its name at once and its picture once loaded off the main thread. */
    public void setAttachment(Attachment attachment, boolean reload) {
        this.attachment = attachment;
        // A null attachment or a null file name shows an empty title rather than the text null.
        titleView.setText(attachment == null || attachment.mFileName == null ? "" : attachment.mFileName);
        // The previous picture is cleared before the new load starts, so an earlier attachment's
        // image is not left in view.
        imageView.setImageDrawable(null);
        if (attachment != null) {
            new Thread(new ResourceBitmapLoader(this)).start();
        }
    }

    public void setAttributes(String[] attributes, String[] parentAttributes) {
        this.attributes = attributes;
        this.parentAttributes = parentAttributes;
    }

    public Attachment getSavedAttachment() {
        return attachment;
    }

    /** Loads the picture again for the new width. */
    public void refreshLayout() {
        setAttachment(attachment, true);
    }

    @Override
    public boolean hasFocus() {
        // Always reports no focus to callers, even while resourceView is focused; saveState reads
        // resourceView's focus directly instead.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Only a missing attachment makes the group empty; saved attributes alone do not count.
        return attachment == null;
    }

    @Override
    public String getViewType() {
        return "ResourceViewGroup";
    }

    @Override
    public View getRootView() {
        return resourceView;
    }

    @Override
    public RVGSavedInstance saveState() {
        // createdTime serves as the saved view group id.
        return new ResRVGSavedInstance(createdTime, resourceView.hasFocus(), attachment, attributes, parentAttributes);
    }

    @Override
    public void appendDebugInfo(boolean small, StringBuilder sb) {
        // With neither an attachment nor saved attributes, the group writes no markup at all.
        if (attachment == null && attributes == null) {
            return;
        }
        // The div is written only when parent attributes were kept; an empty array still yields a
        // bare div element.
        if (parentAttributes != null) {
            sb.append("<div");
            appendAttributes(sb, parentAttributes, false);
            sb.append('>');
        }
        // Values from the attachment take precedence over the saved attributes. When both are
        // missing, String.valueOf turns null into the text null.
        String hash = attachment != null && attachment.getHash() != null ? attachment.getHash() : attribute("hash");
        String type = attachment != null && attachment.mMime != null ? attachment.mMime : attribute("type");
        sb.append("<en-media hash=\"").append(EnmlEscaper.escape(String.valueOf(hash)))
                .append("\" type=\"").append(EnmlEscaper.escape(String.valueOf(type))).append('"');
        // hash and type are skipped here because they were already written above. Other pairs,
        // such as width="300", follow in the order they were read.
        appendAttributes(sb, attributes, true);
        sb.append("/>");
        if (parentAttributes != null) {
            sb.append("</div>");
        }
    }

    private String attribute(String name) {
        // A case-insensitive lookup over name, value pairs. The i + 1 bound ignores a trailing
        // name that has no value.
        for (int i = 0; attributes != null && i + 1 < attributes.length; i += 2) {
            if (name.equalsIgnoreCase(attributes[i])) {
                return attributes[i + 1];
            }
        }
        return null;
    }

    private static void appendAttributes(StringBuilder sb, String[] pairs, boolean skipMedia) {
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
            if (skipMedia && ("hash".equalsIgnoreCase(pairs[i]) || "type".equalsIgnoreCase(pairs[i]))) {
                continue;
            }
            // Names are written as they stand; only values go through EnmlEscaper.
            sb.append(' ').append(pairs[i]).append("=\"").append(EnmlEscaper.escape(pairs[i + 1])).append('"');
        }
    }
}
