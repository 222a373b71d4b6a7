/*
 * Converts OkHttp headers into an unmodifiable map from header name to all of its values, with
 * case-insensitive keys and the status line under a null key.
 */
package net.solravia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;

public final class HeaderMapper {

    /**
     * Puts null before any name and compares others ignoring case, so "Content-Type" and
     * "content-type" share one entry.
     */
    private static final Comparator<String> keyComparator = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a == b) {
                return 0;
            } else if (a == null) {
                return -1;
            } else if (b == null) {
                return 1;
            } else {
                return String.CASE_INSENSITIVE_ORDER.compare(a, b);
            }
        }
    };

    public static Map<String, List<String>> headersToMap(Headers headers, String status) {
        Map<String, List<String>> result = new TreeMap<String, List<String>>(keyComparator);
        for (int i = 0, size = headers.size(); i < size; i++) {
            String fieldName = headers.name(i);
            String fieldValue = headers.value(i);
            // Builds a fresh list per header, copying the earlier values, so repeated names keep
            // their order; two Set-Cookie lines a then b give [a, b].
            List<String> allValues = new ArrayList<String>();
            List<String> otherValues = result.get(fieldName);
            if (otherValues != null) {
                allValues.addAll(otherValues);
            }
            allValues.add(fieldValue);
            // When a differently cased name matches, the TreeMap keeps the key spelling first
            // stored and only replaces the value.
            result.put(fieldName, Collections.unmodifiableList(allValues));
        }
        // The status line is stored under the null key.
        if (status != null) {
            result.put(null, Collections.unmodifiableList(Collections.singletonList(status)));
        }
        return Collections.unmodifiableMap(result);
    }
}
