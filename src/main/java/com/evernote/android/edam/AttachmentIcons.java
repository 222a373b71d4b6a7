/*
 * Maps attachment MIME types to content-provider icon URIs and builds the name and description
 * shown for a file attachment. Both static methods test the lowercased MIME type by prefix,
 * checking audio and video first, and fall back to a generic URI for null, empty or unmatched
 * types. The instance method needs the Context for localized description strings and uses a
 * pattern compiled in the constructor to strip a leading dash-separated prefix from audio and
 * video names.
 */
package com.evernote.android.edam;

import android.content.Context;

import app.log.AppLogger;

import com.evernote.util.MimeTypeUtil;
import com.obnevio.lightnote.R;

import render.AttachmentIconProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Icon URIs and display labels for generic file attachments.
 */
public class AttachmentIcons implements AttachmentIconProvider {
	static {
		new AppLogger(AttachmentIcons.class.getSimpleName(), null);
	}
	
	// Drops everything up to the first dash of a media file name
	private static String namePatternSource = "[^-]+-(.+)";
	
	private Context context;
	private Pattern namePattern = null;
	
	public AttachmentIcons(Context context) {
		this.context = context;
		
		// Compiled once per instance so that every display-name call reuses it.
		namePattern = Pattern.compile(namePatternSource);
	}
	
	/**
	 * Audio and video both get the play icon; the edit icon needs isNote to be true and
	 * MimeTypeUtil to report the type editable; anything else, including a null or empty type,
	 * gets the open icon.
	 */
	public static String getOpenOrEditIconUri(String mimeType, boolean isNote) {
		if (mimeType != null && mimeType.length() > 0) {
			if (mimeType.toLowerCase().startsWith("audio")) {
				return "content://attachments.provider.example/playicon";
			} else if (mimeType.toLowerCase().startsWith("video")) {
				return "content://attachments.provider.example/playicon";
			} else if (isNote && MimeTypeUtil.canEditUri(null, mimeType)) {
				return "content://attachments.provider.example/editicon";
			}
		}
		
		return "content://attachments.provider.example/openicon";
	}

	/**
	 * The checks run in order and stop at the first match, so the archive test only applies to
	 * types that matched none of the earlier prefixes.
	 */
	public static String getTypeIconUri(String mimeType) {
		String iconUri = "content://attachments.provider.example/attachmenticon";
		
		if (mimeType != null && mimeType.length() > 0) {
			if (mimeType.toLowerCase().startsWith("audio")) {
				iconUri = "content://attachments.provider.example/audioicon";
			} else if (mimeType.toLowerCase().startsWith("video")) {
				iconUri = "content://attachments.provider.example/videoicon";
			} else if (mimeType.toLowerCase().startsWith("en-todo/checked")) {
				iconUri = "content://attachments.provider.example/checkboxicon_checked";
			} else if (mimeType.toLowerCase().startsWith("en-todo/unchecked")) {
				iconUri = "content://attachments.provider.example/checkboxicon_unchecked";
			} else if (MimeTypeUtil.isArchiveMimeType(mimeType)) {
				iconUri = "content://attachments.provider.example/archiveicon";
			}
		}
		
		return iconUri;
	}

	/**
	 * Get a list of Strings pertaining to a particular mime type.
	 * <br/>the first element is a pertinent file name.
	 * <br/>the second element is an optional description, such as "video clip".
	 */
	public String[] getDisplayNameAndDesc(String mimeType, String fileName, String altLabel) {
		// Any non-null altLabel wins, even an empty one.
		if (altLabel != null) {
			fileName = altLabel;
		}
		
		if (mimeType != null && mimeType.length() > 0) {
			if (mimeType.toLowerCase().startsWith("audio") || mimeType.toLowerCase().startsWith("video")) {
				// fileName must be non-null here, since Pattern.matcher rejects null; for
				// "abc-my-song.mp3" group 1 is "my-song.mp3", and a name with no dash stays as it
				// is.
				Matcher matcher = namePattern.matcher(fileName);
				if (matcher.find()) {
					fileName = matcher.group(1);
				}
				if (mimeType.toLowerCase().startsWith("audio"))
					return new String[] { fileName, context.getResources().getString(R.string.audio_clip) };
				else
					return new String[] { fileName, context.getResources().getString(R.string.video_clip) };
			} else {
				return new String[] { fileName, context.getResources().getString(R.string.attachment_desc) };
			}
		}
		
		// With no MIME type the array has one element, so callers cannot assume a description is
		// present.
		return new String[] { fileName };
	}

}
