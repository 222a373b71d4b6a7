package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.AppLogger;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UrlUtil {
    public static final int DEFAULT = 0;
    protected static final AppLogger LOG = AppLogger.forClass(UrlUtil.class);

    public static String substringAfter(String text, String query) {
        String retVal = "";

        if (!TextUtils.isEmpty(text)) {
            if (text.contains(query)) {
                int index = text.indexOf(query);
                if ((index >= 0) && (query.length() + index <= text.length())) {
                    retVal = text.substring(index + query.length());
                }
            }
        }

        return retVal;
    }

    public static Map<String, String> getQueryParams(String urlString) throws Exception {
        Uri uri = Uri.parse(urlString);
        Map<String, String> queryParams = new LinkedHashMap<String, String>();

        String query = uri.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf("=");
                if (equals == -1) {
                    LOG.logError("getQueryParams - indexOf returned -1; skipping parsing pair = " + pair, null);
                    continue;
                }

                String key = pair.substring(0, equals);
                String value = pair.substring(equals + 1);

                queryParams.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        return queryParams;
    }

    /**
     * Basically a try-catch free version of getQueryParams().
     * @param urlString A string that represents a URL; if it parses fine, only enumerates parameters. If not, it returns an empty map.
     * @return A map of query parameters and their values (or an empty map if urlString is invalid)
     */
    public static Map<String, String> getQueryParamsSafe(String urlString) {
        try {
            return getQueryParams(urlString);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Looks for a mapping between a queryParamKey and a valid url. Falsifies if one of the following criteria is met:
     *  - queryParamKey is null/empty
     *  - queryParamMap is null or empty
     *  - a mapping for queryParamKey does not exist OR it exists but it is not a valid URL (i.e. Uri.parse() throws an exception)
     * @param queryParamMap contains desired query parameters and their values
     * @param queryParamKey represents the queryParam whose value we'd like to validate
     * @return true if queryParam exists and has a parseable URL as its value; else false
     */
    public static boolean queryParamsContainValidUrl(@Nullable Map<String, String> queryParamMap, @Nullable final String queryParamKey) {
        if (queryParamMap == null || queryParamMap.isEmpty()) {
            LOG.logWarn("queryParamsMapContainsValidUrl - queryParamMap is null or empty; returning false", null);
            return false;
        }

        if (TextUtils.isEmpty(queryParamKey)) {
            LOG.logWarn("queryParamsMapContainsValidUrl - queryParamKey empty; returning false", null);
            return false;
        }

        try {
            Uri.parse(queryParamMap.get(queryParamKey));
            return true;
        } catch (Exception e) {
            LOG.logError("queryParamsMapContainsValidUrl - exception thrown: ", e);
            return false;
        }
    }

    /**
     * Removes the query parameters referenced by their keys from a given url, using Uri.Builder.
     * @param url Original url to remove query params from; must not be empty, of course
     * @param keysToRemove key names representing query parameters to be removed from url
     * @return updated url with keysToRemove removed
     */
    @Nullable
    public static String removeQueryParamsFromUrl(@Nullable String url, @Nullable String... keysToRemove) {
        if (TextUtils.isEmpty(url)) {
            LOG.logWarn("removeQueryParamsFromUrl - url empty; returning null", null);
            return null;
        }

        // No query params passed? That means we keep the original url.
        if (keysToRemove.length == 0) {
            LOG.logWarn("removeQueryParamsFromUrl - no query params passed to be removed; returning original url", null);
            return url;
        }

        final Map<String, String> allQueryParams = getQueryParamsSafe(url);

        // URL doesn't contain any query params? That means we keep the original url
        if (allQueryParams.size() == 0) {
            LOG.logDebug("removeQueryParamsFromUrl - url contains no query params; returning original url", null);
            return url;
        }

        // Optimize for quick lookup for the keys we need to set aside.
        final Set<String> keysToKeepSet = new HashSet<>(Arrays.asList(keysToRemove));
        final Uri original = Uri.parse(url);
        final Uri.Builder builder = new Uri.Builder();

        builder.authority(original.getAuthority());
        builder.scheme(original.getScheme());
        builder.path(original.getPath());

        for (Map.Entry<String, String> entry : allQueryParams.entrySet()) {
            if (!keysToKeepSet.contains(entry.getKey())) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.toString();
    }

    /** The address trimmed, with http given to a "//host" one; null when it is empty or malformed. */
    @Nullable
    public static String normalizeUrl(@Nullable String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            trimmed = "http:" + trimmed;
        }
        try {
            return new java.net.URI(trimmed).toString();
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    /**
     * If no scheme exists at the very beginning, add "http", kind of like how web browsers tend to work.
     *  If a scheme does exist, do nothing.
     * @param url Ostensible url
     * @return update url
     */
    public static String addSchemeIfMissing(String url) {
        if (!TextHighlightUtil.isEmpty(url)) {
            if (url.startsWith("://")) {
                url = "http" + url;

            } else if (url.startsWith("//")) {
                url = "http:" + url;

            } else if (!url.startsWith("http") && TextHighlightUtil.isEmpty(null)) {
                url = "http://" + url;
            }
        }
        return url;
    }

    /**
     * Check to see if the url string contains a query param with the given key
     *
     * @param url : the url to check
     * @param queryParamKey : the query param key
     * @return true if key present, false if not
     */
    public static boolean urlContainsQueryParam(@Nullable String url, @Nullable String queryParamKey) {
        if (TextUtils.isEmpty(url)) {
            LOG.logWarn("urlContainsQueryParam - url empty; returning false", null);
            return false;
        }

        if (TextUtils.isEmpty(queryParamKey)) {
            LOG.logWarn("urlContainsQueryParam - queryParamKey empty; returning false", null);
            return false;
        }

        try {
            final Map<String, String> queryMap = getQueryParams(url);
            return queryMap.containsKey(queryParamKey);
        } catch (Exception e) {
            LOG.logError("urlContainsQueryParam - exception thrown: ", e);
            return false;
        }
    }
}
