/*
 * Parses one search token into a keyword with negated and quoted flags. It renders the keyword
 * either as query text or, for a negated term, as an SQL subquery over search_index.
 */
package com.evernote.offlineSearch;


import com.evernote.util.SearchUtil;

import java.util.List;

public class SearchTerm {
    private String keyword;
    private boolean negated;
    private boolean quoted;

    public SearchTerm(String term) {
        this.keyword = null;
        this.negated = false;
        this.quoted = false;
        String str = term;
        // The leading "-" is removed before the quoting checks, so "-cat" gives keyword cat with
        // negated true.
        if (str.startsWith("-")) {
            this.negated = true;
            str = str.substring(1);
        }
        this.quoted = str.startsWith("\"") && str.endsWith("\"");
        List<String> list = SearchUtil.KEYWORDS;
        this.keyword = SearchUtil.normalizeKeyword(new StringBuilder(str)).toString();
        // Keywords containing an underscore go through the same rebuild as the quoting branch but
        // keep quoted false.
        if (!this.quoted && SearchUtil.needsQuoting(this.keyword)) {
            this.keyword = android.support.v4.media.a_2.l(new StringBuilder("\""), this.keyword, "\"");
            this.quoted = true;
            return;
        }
        if (this.keyword.indexOf("_") != -1) {
            this.keyword = android.support.v4.media.a_2.l(new StringBuilder("\""), this.keyword, "\"");
        }
    }

    /**
     * With z4 true, returns the keyword, prefixed with "-" if negated. Otherwise only negated
     * terms produce text, and non-negated terms return an empty builder.
     */
    public StringBuilder buildQuery(boolean z4) {
        StringBuilder sb2 = new StringBuilder("");
        if (z4) {
            if (this.negated) {
                sb2.append("-");
            }
            sb2.append(this.keyword);
        } else if (this.negated) {
            app.text.SqlTextHelper.appendFour(sb2, "select ", "note_guid", " from ", "search_index");
            app.text.SqlTextHelper.appendFour(sb2, " where ", "note_guid", " NOT IN (select ", "note_guid");
            app.text.ValueTextHelper.appendThree(sb2, " from ", "search_index", " where keywords match '");
            // Single quotes are doubled for the SQL literal, so it's becomes it''s.
            sb2.append(this.keyword.replace("'", "''"));
            sb2.append("')");
        }
        return sb2;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public boolean getNegated() {
        return this.negated;
    }

    public boolean getQuoted() {
        return this.quoted;
    }
}
