/*
 * Builds one shared table that turns content paths under a single authority into integer codes, so
 * request handling can branch on a number instead of parsing strings. The static block runs once,
 * when the class is initialised, and registers every pattern before any caller can read the
 * matcher. Patterns combine literal segments with "*", "$" and "#" placeholders, whose meaning is
 * defined by UriMatcher. Many codes are shared by several patterns, so a code names a kind of
 * request, not one exact path shape.
 */
package app.provider.uri;

/**
 * Has no instances and no methods; its only job is the static table below. The field is public,
 * static and final, so the reference can't be replaced, but the matcher object itself is reachable
 * by any code, and further addUri calls would change it for every user.
 */
public class ProviderUriTable {

    // Maps the provider's content paths to their match codes.
    public static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        // The -1 given to the constructor is lower than every code registered in this block, all
        // of which are positive, so it can't be confused with any of them. The authority is
        // repeated literally in each call rather than held in a constant, so renaming it means
        // editing every line here; a missed line would stay registered under the old name.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "preference/*", 100);
        // Each recently-viewed variant (200 to 203) gets its own code, so the personal, business
        // and filtered personal lists can be told apart from the code alone.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentlyviewednotes", 200);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentlyviewedpersonalnotes", 201);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentlyviewedbusinessnotes", 202);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentlyviewedpersonalnotesexcludenotownedcospacenotes", 203);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes", 1000);
        // Literal second segments such as "count" and "inactive" sit beside the placeholder
        // pattern "notes/$". A path like notes/count fits both shapes, so which code it yields
        // depends on how UriMatcher ranks a literal segment against a placeholder. Before adding a
        // literal child under notes, check that it can't be taken for a note identifier, and the
        // reverse.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/count", 1021);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/stack/*", 12000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/inactive", 1016);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "noteattrdata", 1017);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notessnippetresources", 1015);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notesnippetresourcessummary", 8002);
        // Each step deeper in the places chain has its own code: 1018, then 1019 for non_null,
        // then 1020 for non_null/count.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/places", 1018);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/places/non_null", 1019);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/places/non_null/count", 1020);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$", 1001);
        // The inactive single-note shape has code 1031, apart from 1001 for "notes/$", so active
        // and inactive lookups by identifier stay separate.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/inactive/$", 1031);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/snippet", 1014);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/snippet/text", 1023);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/tags", 1002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/resources", 1010);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/resources/*", 1011);
        // Three placeholders appear in this pattern, but the code 28000 only says which shape
        // matched. The three values have to be read from the path segments separately.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/hash/$/resources/$", 28000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "personal_notes", 1030);
        // Same prefix with different segment counts: one placeholder yields 1024, two "*" segments
        // yield 1025.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "relatednotes/$", 1024);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "relatednotes/*/*", 1025);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "allnotes", 1012);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "allnotes/$", 1013);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "allaccountnotes", 1026);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "allaccountnotes/contentclass/*", 1027);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/content/enml", 1003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/content/html", 1004);
        // "contentclass" is a literal sibling of the "*" pattern on the next line. The same
        // overlap caveat as for notes/count applies: 1022 versus 1005 depends on how the matcher
        // ranks literals.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/content/html/contentclass", 1022);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/content/html/*", 1005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/content/scale", 1006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/content/scale/*", 1007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/thumbnail", 1008);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/thumbnail/data", 1009);
        // Resource thumbnail paths are registered here, while the "resources" root and its other
        // children come further down (5000 to 5006). Search the whole block, not one group, when
        // collecting every resource pattern.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "resources/$/thumbnail/data", 5007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "resources/$/thumbnail", 5008);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notetags", 9000);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "snippets", 8000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "snippets_for_notebook", 8001);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebooks", 2000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebooks/notecount", 2002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebooks/count", 2005);
        // "notebooks/size/$" carries 16004, outside the 2000 to 2007 values used by the other
        // notebook paths. A range check such as 2000 <= code < 3000 would miss it, so compare
        // exact values.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebooks/size/$", 16004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebooks/size", 2004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebooks/$", 2001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebooks/$/notes", 2003);
        // Tag paths follow the same layout as notebooks: a root, literal children (count,
        // notecount, notes), then a placeholder and its notes child.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tags", 3000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tags/count", 3005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tags/notecount", 3002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tags/notes", 3004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tags/$", 3001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tags/$/notes", 3003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "smarttags", 3007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "savedsearches", 4000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "savedsearches/$", 4001);

        // Reminder note lists use 3008 and 3009, next to the tag codes although their paths share
        // nothing with tags.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "remindernotes", 3008);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businessremindernotes", 3009);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "resources", 5000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "resources/$", 5001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "resources/$/data", 5002);
        // A notes path carries a code from the resources group (5004). This is another case where
        // the path prefix and the code's neighbourhood differ.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notes/$/resources_recodata/*", 5004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "resourceappdata", 5006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "resources/$/inkpng", 5005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "errorLogs", 6000);

        // The search patterns end in one or more "*" segments. linkedsearch also takes a "$"
        // segment first, so its handler gets two values from a single code, 16003.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedsearch/$/*", 16003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businesssearch/*", 16007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "search/*", 7000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchall/*", 7001);

        // searchfilterall has its own code (10013). The three searchfilter patterns below all
        // return 10000, whether the path has three trailing segments, one, or only the trailing
        // slash. Example: searchfilter/a/b/c and searchfilter/a both yield 10000, so the number of
        // remaining segments must be counted from the path itself.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchfilterall/*/$/*", 10013);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchfilter/*/*/*", 10000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchfilter/*", 10000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchfilter/", 10000);

        // The businessfilter family also maps three depths to one code, 10010. Its bare form has
        // no trailing slash, unlike "searchfilter/", and whether that affects matching depends on
        // how UriMatcher splits paths.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businessfilter/*/*/*", 10010);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businessfilter/*", 10010);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businessfilter", 10010);

        // The three linkedsearchfilter shapes share 10005, but the "$" value sits in a different
        // place in each. With three segments after the prefix it is the second; with two, or with
        // the trailing-slash form, it is the first. Segment count decides where to read it.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedsearchfilter/*/$/*", 10005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedsearchfilter/$/*", 10005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedsearchfilter/$/", 10005);
        // Codes are not a fixed width: they run from 100 up to six-digit values such as 100000
        // here, 130321 and 220010. Never derive a group from digit count.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "search_suggest_query/*", 100000);

        // Search bookkeeping tables each have one code, and personal and business variants are
        // kept apart (10006 versus 10015, 10007 versus 10014).
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchhistory", 10001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchdefinition", 10002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchresult", 10003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentsearch", 10006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "business_recentsearch", 10015);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "savedsearch", 10007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "personal_savedsearch", 10014);
        // Each context pattern takes exactly two "*" segments. A path with one or three segments
        // after the prefix is not covered by these four patterns.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notebookcontext/*/*", 10008);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tagcontext/*/*", 10009);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businessnotebookcontext/*/*", 10011);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businesstagcontext/*/*", 10012);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "guidupdates", 11000);

        // The trailing true/false literal is the only difference within each pair, and both halves
        // share one code. Example: linkednotebooks/true and linkednotebooks/false both yield
        // 13028, so the flag must be read from the last segment. Any other last segment is not
        // covered by these pairs and may instead fit "linkednotebooks/$" at 13002.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/true", 13028);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/false", 13028);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/notecount/true", 13029);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/notecount/false", 13029);
        // These trailing-slash forms (13000, 13004) are separate pattern strings from the bare
        // "linkednotebooks/count" style entries around them.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/", 13000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/notecount/", 13004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/count", 13024);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/count/true", 13037);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/count/false", 13037);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/size/true", 13030);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/size/false", 13030);
        // As with notebooks, the per-item size shape uses a 16000-range code (16005), while the
        // plain size path keeps 13001.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/size/$", 16005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/size", 13001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/$", 13002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotebooks/$/notes", 13003);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "firstsync", 17000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "firstsync/$", 17001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "firstsyncbiz", 17002);

        // Linked note paths mirror the notes paths above, segment by segment, but carry different
        // codes. For example, notes/$/snippet is 1014 and linkednotes/$/snippet is 13021. If both
        // families should accept a new shape, it must be registered twice, with two codes.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes", 13005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/inactive", 13020);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/count", 13027);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednoteattrdata", 13023);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotessnippetresources", 13022);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotessnippetresourcessummary", 8003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/stack/*", 13039);
        // The inactive linked-note lookup is 16008, not a 13000-range value like its siblings.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/inactive/$", 16008);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$", 13006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/snippet", 13021);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/snippet/text", 13026);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/content/enml", 13007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/content/html", 13008);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/content/html/contentclass", 13025);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/content/html/*", 13009);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/content/scale", 13010);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/content/scale/*", 13011);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/thumbnail", 13014);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/thumbnail/data", 13015);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedresources/$/thumbnail/data", 14007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedresources/$/thumbnail", 14008);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/resources", 13016);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/resources/*", 13017);
        // The linked tags-of-note shape is 16001, while the personal counterpart "notes/$/tags" is
        // 1002.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/tags", 16001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "alllinkednotes", 13012);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "alllinkednotes/$", 13013);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businessnotes", 13031);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "allbusinessnotes", 13032);
        // 130321 is a separate value from 13032 (allbusinessnotes) and not a sub-case of it. Any
        // comparison must use the exact number.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "allactivebusinessnotes", 130321);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedresources", 14000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedresources/$", 14001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedresources/$/data", 14002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedresources/$/inkpng", 14003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotesandnotebooks", 13036);

        // The linked recognition-data shape gets 14004, paired with 5004 for the personal shape
        // registered earlier.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotes/$/resources_recodata/*", 14004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedresourceappdata", 14005);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkednotetags", 15000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedtags", 13018);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "businesstags", 13034);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedtags/count", 13038);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedtags/notecount", 13033);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedtags/nbinfo", 13035);
        // "linkedtags/notes" returns 3006, a tags-group code, while the other linkedtags children
        // use 13000 and 16000-range values.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedtags/notes", 3006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedtags/$", 13019);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedtags/$/notes", 16002);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linked_searchhistory", 16006);

        // Sync state, sync errors and the search index each map a single literal path to one code.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "syncstate", 18000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "syncerrors", 18001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "searchindex", 19000);

        // Fixed asset names with no placeholders, one code each from 20000 to 20013. The listing
        // order is not the code order (20008 comes before 20004), so find the next free value by
        // scanning codes, not by reading the last line.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notejs", 20000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "editnotejs", 20001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "audioicon", 20002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "attachmenticon", 20003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "overflowicon", 20008);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "videoicon", 20004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "videoiconlarge", 20005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "checkboxicon_unchecked", 20006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "checkboxicon_checked", 20007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "archiveicon", 20009);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "editicon", 20010);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "openicon", 20011);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "playicon", 20012);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "postitlogo", 20013);

        // Shortcut-related paths use 21001 to 21008, with "cache" (21007) placed among them. Their
        // order here also differs from numeric order.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "shortcuts", 21001);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "detailed_shortcuts", 21004);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "shortcutslog", 21002);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "unsynced_linked_nbs", 21003);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "shortcuts_increment", 21005);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "shortcuts_decrement", 21006);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "cache", 21007);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "shortcuts_count", 21008);

        // Both location lists use notes-group codes (1028, 1029), even the linked one.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "notelocations", 1028);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "linkedlocations", 1029);

        // Recent notebook lists for personal, linked and business accounts get consecutive codes
        // 2006 to 2008.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentNotebooks", 2006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentLinkedNotebooks", 2007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "recentBusinessNotebooks", 2008);

        // The messaging patterns use "#" instead of "$". A base path and its single-item form
        // share one code: messagethreads and messagethreads/# both yield 22000, so the presence of
        // a trailing segment must be checked to tell a list from one item.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads", 22000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#", 22000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messages", 22001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messageattachments", 22002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreadparticipants", 22003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "contacts", 22004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "contacts/#", 22004);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "identities", 22005);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "identities/#", 22005);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#/messages", 22006);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#/messages/#", 22011);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreadchanges", 22019);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#/messagethreadchanges", 22018);
        // Code 22002 is reached by three shapes: messageattachments, messageattachments/# and the
        // nested attachments path below. Likewise, 22003 covers both participant lists, but a
        // single participant under a thread has its own code, 22012.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messageattachments/#", 22002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#/messages/#/attachments", 22002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#/participants", 22003);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#/participants/#", 22012);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "messagethreads/#/withremovedparticipants", 22021);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessages", 22007);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessagethreadchanges", 22020);
        // 220010 is a six-digit value, and 22010 is not registered anywhere in this block. Code
        // that handles this path must compare against 220010 exactly.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessages/#", 220010);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessagethreads/#/participants", 22009);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessages/#/attachments", 22008);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessagethreads/#/messages", 22013);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessagethreads", 22014);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "outboundmessagethreads/#", 22015);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "userprofiles", 22016);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "sharednotes", 22017);


        // websocket (23002) is listed before task (23000). The task group's numbers are not
        // contiguous in listing order.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "websocket", 23002);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "task", 23000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "tasknote", 23001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "taskrule", 23003);

        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "everpen", 27000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "everpen_notebook", 27001);

        // The cospace group takes 24000 to 24003. Together with everpen at 27000 and the hash
        // resource path at 28000, these are the highest five-digit codes, but the six-digit values
        // noted above are still larger.
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "cospace", 24000);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "cospacenotebook", 24001);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "cospacenote", 24002);
        uriMatcher.addUri("com.obnevio.kollector.yinxiangprovider", "cospacemember", 24003);
    }

}
