/*
 * Indexes draft resources by hash and answers the renderer's lookups: file name, attachment type
 * class, image size and content URI. The map is filled once in the constructor and only read
 * afterwards. The account's user id and the shared flag feed the provider URI builders, and the
 * lookups that take a hash return null for one not in the map.
 */
package com.evernote.android.edam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.MimeTypeUtil;

import render.Dimensions;
import render.ResourceLookup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceResolver implements ResourceLookup {

	/**
	 * Extension to type class; keys are lowercase because the lookup lowercases the extension
	 * first.
	 */
	private final static Map<String, String> extensionTypes = Collections.unmodifiableMap(new HashMap<String, String>() {{
		put("key", "attachment-type-pres");
		put("pages", "attachment-type-doc");
		put("numbers", "attachment-type-xls");
		put("pptx", "attachment-type-pres");
		put("ppt", "attachment-type-pres");
		put("pps", "attachment-type-pres");
		put("ppsx", "attachment-type-pres");
		put("pptm", "attachment-type-pres");
		put("xlsx", "attachment-type-xls");
		put("xls", "attachment-type-xls");
		put("csv", "attachment-type-xls");
		put("xlsm", "attachment-type-xls");
		put("docx", "attachment-type-doc");
		put("doc", "attachment-type-doc");
		put("rtf", "attachment-type-doc");
		put("txt", "attachment-type-doc");
		put("log", "attachment-type-doc");
		put("docm", "attachment-type-doc");
		put("pdf", "attachment-type-pdf");
	}});
	
	protected static final AppLogger logger = AppLogger.forClass(ResourceResolver.class);
	
	/**
	 * When two resources share a hash, the later one in the list replaces the earlier.
	 */
	private Map<String, DraftResource> resourcesByHash = new HashMap<>();
	private final Account account;
	private boolean shared;
    
	public ResourceResolver(Context context,
			List<? extends DraftResource> resources,
            boolean isShared,
            Account account) {
        this.shared = isShared;
        this.account = account;
        
        // A null list leaves the map empty, so every hash lookup misses.
        if (resources != null) {
        	for (DraftResource resource: resources) {
        		resourcesByHash.put(resource.getHash(), resource);
        	}
        }
	}

	public String getFileName(String hash) {
		DraftResource resource = resourcesByHash.get(hash);
		if (resource == null) {
			return null;
		}
		
		String fileName = resource.mFileName;
        if (TextUtils.isEmpty(fileName)) {
            // With no stored name the guid plus MIME subtype is used, so guid "g1" with
            // "image/png" gives "g1.png".
            fileName = resource.mGuid;
            // try to get a file extension from the mime type
            String mimeType = resource.mMime;
            if (mimeType != null) {
                // Requiring slash > 0 skips types with no slash or a leading one, which keep the
                // bare guid.
                int slash = mimeType.indexOf('/');
                if (slash > 0 && mimeType.length() > slash) {
                    fileName += "." + mimeType.substring(slash + 1);
                }
            }
        }
        return fileName;
	}

	public String getAttachmentType(String mimeType) {
		String type = null;
        // An extension of "PDF" maps to the pdf class; a missing or unlisted extension gives
        // "attachment-type-unknown".
        String ext = MimeTypeUtil.getExtensionForMimeType(mimeType);
        if (!TextUtils.isEmpty(ext)) {
            type = extensionTypes.get(ext.toLowerCase());
        }
        return TextUtils.isEmpty(type) ? "attachment-type-unknown" : type;
	}

	public Dimensions getImageSize(String hash) {
		DraftResource resource = resourcesByHash.get(hash);
		if (resource == null) {
			return null;
		}
		
		Dimensions result = new Dimensions(resource.mWidth, resource.mHeight);
		
		// A zero product means one side is zero, which is treated as no known size.
		if (resource.mWidth * resource.mHeight == 0) {
			return null;
		} else {
			return result;
		}
	}

	/**
	 * Protected so ImageResourceRenderer in the same package can fetch the full resource.
	 */
	protected DraftResource getResource(String hash) {
		return resourcesByHash.get(hash);
	}

	public String getResourceUrl(String hash, List<String> mimeTypeAliases, Dimensions size) {
		DraftResource resource = resourcesByHash.get(hash);
		if (resource == null) {
			logger.logInfo("Resource hash has no resource. Hash:" + hash, null);
			return null;
		}
		
		
		// Ink resources get a PNG rendering URI instead of the raw resource URI.
		if ("application/vnd.evernote.ink".equals(resource.mMime)) {
			Uri inkRes = ProviderUris.ResourceUris.inkPngUri(account.getUserId(), shared, resource.mGuid);
			logger.logInfo("Resource URI " + inkRes + " rendered as ink.", null);
			return inkRes.toString();
		}
		
		String mimeType = resource.mMime;
		
		// the outcome of this type check is not used
		if (!"image/jpeg".equals(mimeType)
        		&& !"image/gif".equals(mimeType)
        		&& !"image/png".equals(mimeType)
        		&& !"audio/wav".equals(mimeType)
        		&& !"audio/x-wav".equals(mimeType)
        		&& !"audio/amr".equals(mimeType)
        		&& !"audio/mpeg".equals(mimeType)
        		&& !"text/plain".equals(mimeType)) {
			"audio/3gp".equals(mimeType);
		}
		
		// Every other type gets the plain resource URI built from the user id, shared flag and
		// guid.
		Uri res = ProviderUris.ResourceUris.resourceUri(account.getUserId(), shared, resource.mGuid);
		
		return res.toString();
	}

}
