/*
 * Writes the attributes of an image resource tag during note rendering. The resource is found by
 * hash through the lookup given to the constructor, which must be a ResourceResolver because it is
 * cast to one. The method then writes the class list, writes width and height only when the size
 * rule matches the stored image size, and copies the remaining caller attributes that are neither
 * reserved nor rejected by the name check.
 */
package com.evernote.android.edam;

import app.log.AppLogger;

import com.evernote.note.composer.draft.DraftResource;

import render.AttachmentIconProvider;
import render.AttributeWriter;
import render.Dimensions;
import render.NoteRenderer;
import render.ResourceLookup;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ImageResourceRenderer extends NoteRenderer {

	private static final AppLogger logger = AppLogger.forClass(ImageResourceRenderer.class);
	
	/**
	 * Hash and type, folded into the full reserved set below.
	 */
	private static Set<String> baseReservedAttrs = new HashSet<String>();
	static {
		baseReservedAttrs.add("hash");
		baseReservedAttrs.add("type");
	}
	
	/**
	 * Keys skipped by the pass-through loop, because class, width and height are written
	 * explicitly before it.
	 */
	private static Set<String> reservedAttrs = new HashSet<String>();
	static {
		reservedAttrs.add("class");
		reservedAttrs.addAll(baseReservedAttrs);
		reservedAttrs.add("width");
		reservedAttrs.add("height");
	}
	
	/**
	 * May be null, in which case width and height are never written.
	 */
	protected final Dimensions imageSizeRule;

	public ImageResourceRenderer(ResourceLookup resources,
			AttachmentIconProvider attachmentIcons,
			Dimensions imageSizeRule) {
		super(resources, attachmentIcons);
		this.imageSizeRule = imageSizeRule;
	}

	@Override
	protected void writeImageResourceTagAttributes(Writer out, String hash, List<String> mimeTypeAliases, Map<String, String> attrs, String elementClasses) throws IOException {
		logger.logDebug("writeImageResourceTagAttributes()", null);
		
		AttributeWriter w = new AttributeWriter(out);
		
		Set<String> reserved = reservedAttrs;
		
		ResourceResolver resources = (ResourceResolver)(this.resources);
		DraftResource resource = resources.getResource(hash);
		// An unknown hash returns before anything is written, leaving the tag without these
		// attributes.
		if (resource == null) {
			return;
		}
		
		if (elementClasses != null && elementClasses.length() > 0) {
			// Strips "long-clickable" from the caller's classes before appending it, so it appears
			// once; "a long-clickable" becomes "a  pretty-img long-clickable".
			w.writeAttribute("class", elementClasses.replace("long-clickable", "") + " pretty-img long-clickable");
		} else {
			w.writeAttribute("class", "pretty-img long-clickable");
		}
		
		// Null when the hash is unknown or either stored dimension is zero.
		Dimensions size = ((ResourceResolver)getResourceLookup()).getImageSize(hash);

		if (imageSizeRule != null && imageSizeRule.matches(size)) {
			// The values come from the tag's own attributes, not from the stored size.
			if (attrs.containsKey("width")) {
				w.writeAttribute("width", attrs.get("width"));
			}
			if (attrs.containsKey("height")) {
				w.writeAttribute("height", attrs.get("height"));
			}
		}
		
		for (Map.Entry<String, String> entry: attrs.entrySet()) {
			if (!reserved.contains(entry.getKey()) && isRenderableAttribute(entry.getKey())) {
				w.writeAttribute(entry.getKey(), entry.getValue());
			}
		}
		
	}

	/**
	 * A name must start with a letter, underscore or colon and continue with those, digits, dashes
	 * or dots; any name starting with "on" in any case is refused, so "data-x" passes while
	 * "onload" and "1a" do not.
	 */
	private static boolean isRenderableAttribute(String name) {
		if (name == null || !name.matches("[A-Za-z_:][-A-Za-z0-9_:.]*")) {
			return false;
		}
		return !name.toLowerCase(Locale.ROOT).startsWith("on");
	}

}
