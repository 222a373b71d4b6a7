/*
 * Stand-in for the memo service of the app's server: the /third/memo/restful/... and /third/verse/...
 * REST paths, the public profiles under /third/profile/public/restful/ and the file service under
 * /files/common-services/, answered in memory from what the
 * app sent, per signed-in account (the "auth" header carries the account's token). Memberships are
 * never paid here. Each account has SPACE_TOTAL bytes of memo storage; the memo files it uploads
 * count against it, and an upload past it is refused with SPACE_EXCEEDED.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MemoApi {
    static final int SUCCESS = 20000;
    static final int NOT_FOUND = 20004;
    static final int UNAUTHORIZED = 40001;
    /** The answer to a transcription of a voice resource that no memo holds. */
    static final int RESOURCE_INVALID = 20012;
    /** The answer to a memo file upload past the account's memo storage. */
    static final int SPACE_EXCEEDED = 20034;
    static final long SPACE_TOTAL = 100L * 1024 * 1024;
    /** The memo states the app stores: kept, deleted for good, in the recycle bin. */
    static final int ORDINARY = 0;
    static final int DELETED = 1;
    static final int TRASHED = 2;

    private final StandInServer server;
    private final Gson gson = new Gson();
    private final Map<Integer, Map<String, JsonObject>> memos = new ConcurrentHashMap<>();
    private final Map<Integer, Map<Integer, JsonObject>> settings = new ConcurrentHashMap<>();
    private final Map<Integer, List<String>> searchHistory = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> profiles = new ConcurrentHashMap<>();
    /** Each account's tags by id, made from the tag paths of its memos. */
    private final Map<Integer, Map<Long, JsonObject>> tags = new ConcurrentHashMap<>();
    private long lastTagId;
    /** Each account's closed journey cards, by day (yyyyMMdd). */
    private final Map<Integer, java.util.Set<String>> closedJourneys = new ConcurrentHashMap<>();
    private long lastTime;

    private MemoApi(StandInServer server) {
        this.server = server;
    }

    /** Adds the memo paths to the server. */
    static void register(StandInServer server) {
        MemoApi api = new MemoApi(server);
        server.addRestHandler("/third/memo/restful/", api::memo);
        server.addRestHandler("/third/verse/", api::verse);
        server.addRestHandler("/files/common-services/", api::files);
        server.addRestHandler("/third/profile/public/restful/", api::profile);
        server.addRestHandler("/third/customized-tag/", api::tag);
    }

    /** A time later than every one handed out before, so a sync since the last one misses nothing. */
    private synchronized long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private UserAccount account(HttpExchange exchange) {
        return server.accountForToken(exchange.getRequestHeaders().getFirst("auth"));
    }

    private Map<String, JsonObject> memosOf(UserAccount account) {
        return memos.computeIfAbsent(account.id, id -> new ConcurrentHashMap<>());
    }

    private void memo(HttpExchange exchange) throws IOException {
        UserAccount account = account(exchange);
        if (account == null) {
            envelope(exchange, UNAUTHORIZED, "Please sign in", null, null);
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/third/memo/restful/".length());
        JsonObject body = StandInServer.readJson(exchange);
        Map<String, JsonObject> store = memosOf(account);
        switch (path) {
            case "v1/createMemo":
            case "v1/replenishMemo":
            case "v1/updateMemo": {
                JsonObject memo = body.getAsJsonObject("memo").deepCopy();
                String guid = memo.get("guid").getAsString();
                JsonObject old = store.get(guid);
                if (path.equals("v1/updateMemo") && old == null) {
                    envelope(exchange, NOT_FOUND, "No such memo", null, null);
                    return;
                }
                if (old != null) {
                    memo.add("createTime", old.get("createTime"));
                } else if (!memo.has("createTime") || memo.get("createTime").getAsLong() == 0) {
                    memo.addProperty("createTime", tick());
                }
                memo.addProperty("updateTime", tick());
                memo.addProperty("version", old == null ? 1 : old.get("version").getAsLong() + 1);
                // The app uploads a memo's content as a file before the memo; the memo is answered with it.
                JsonObject contentFile = memo.has("contentFile") && memo.get("contentFile").isJsonObject() ? memo.getAsJsonObject("contentFile") : null;
                byte[] content = contentFile == null ? null : files.get(contentFile.get("hash").getAsString() + "-" + contentFile.get("size").getAsLong());
                if (content != null) {
                    memo.addProperty("content", new String(content, StandardCharsets.UTF_8));
                }
                assignTags(account, memo);
                store.put(guid, memo);
                envelope(exchange, SUCCESS, null, memo, null);
                return;
            }
            case "v1/deleteMemo":
            case "v1/memoRecycleBin": {
                JsonObject memo = store.get(body.get("guid").getAsString());
                if (memo == null) {
                    envelope(exchange, NOT_FOUND, "No such memo", null, null);
                    return;
                }
                // Deleting moves a memo to the recycle bin; from there it is restored or removed for good.
                int state = path.equals("v1/deleteMemo") ? TRASHED
                        : "RESTORE".equals(body.get("operation").getAsString()) ? ORDINARY : DELETED;
                memo.addProperty("deleted", state);
                memo.addProperty("updateTime", tick());
                envelope(exchange, SUCCESS, null, null, null);
                return;
            }
            case "v1/syncMemoList":
                syncMemoList(exchange, store, body);
                return;
            case "v1/deleteResource": {
                TreeSet<String> gone = new TreeSet<>();
                if (body.has("guid")) {
                    body.getAsJsonArray("guid").forEach(g -> gone.add(g.getAsString()));
                }
                for (JsonObject memo : store.values()) {
                    for (String kind : new String[]{"image", "voice"}) {
                        if (memo.has(kind) && memo.get(kind).isJsonArray()) {
                            JsonArray kept = new JsonArray();
                            memo.getAsJsonArray(kind).forEach(r -> {
                                if (!gone.contains(r.getAsJsonObject().get("guid").getAsString())) {
                                    kept.add(r);
                                }
                            });
                            if (kept.size() != memo.getAsJsonArray(kind).size()) {
                                memo.add(kind, kept);
                                memo.addProperty("updateTime", tick());
                            }
                        }
                    }
                }
                envelope(exchange, SUCCESS, null, null, null);
                return;
            }
            case "v2/voiceResourceToText": {
                // No recognizer stands behind this server: the transcription counts as a use of the
                // account's transcription time and ends failed at once (the resource's voiceTransStatus
                // 3, the trade's convertStatus 2), which the memo's next sync tells the app.
                String guid = body.get("guid").getAsString();
                for (JsonObject memo : store.values()) {
                    for (JsonElement voice : memo.has("voice") && memo.get("voice").isJsonArray() ? memo.getAsJsonArray("voice") : new JsonArray()) {
                        JsonObject resource = voice.getAsJsonObject();
                        if (guid.equals(resource.get("guid").getAsString())) {
                            resource.addProperty("voiceTransStatus", 3);
                            memo.addProperty("updateTime", tick());
                            JsonObject trade = new JsonObject();
                            trade.addProperty("tradeNumber", "TR" + System.nanoTime());
                            trade.addProperty("noteGuid", memo.get("guid").getAsString());
                            trade.addProperty("createTime", System.currentTimeMillis());
                            trade.addProperty("convertTime", resource.has("duration") ? resource.get("duration").getAsLong() : 0);
                            trade.addProperty("convertStatus", 2);
                            synchronized (account.trades) {
                                account.trades.add(trade);
                            }
                            envelope(exchange, SUCCESS, null, null, null);
                            return;
                        }
                    }
                }
                envelope(exchange, RESOURCE_INVALID, "No such voice resource", null, null);
                return;
            }
            case "v1/getSig": {
                JsonObject sig = new JsonObject();
                sig.addProperty("sig", UUID.randomUUID().toString());
                envelope(exchange, SUCCESS, null, sig, null);
                return;
            }
            case "v1/getUserStats":
                envelope(exchange, SUCCESS, null, userStats(store), null);
                return;
            case "v1/getUserInfo": {
                JsonObject info = new JsonObject();
                info.addProperty("quotaTotal", 0);
                info.addProperty("quotaUsed", store.size());
                info.addProperty("userId", account.id);
                info.addProperty("serviceLevel", "BASIC");
                envelope(exchange, SUCCESS, null, info, null);
                return;
            }
            case "v1/membership": {
                JsonObject membership = new JsonObject();
                membership.addProperty("level", 0);
                membership.addProperty("purchaseType", 0);
                membership.addProperty("presentSource", 0);
                membership.addProperty("npd", 0);
                membership.addProperty("paymentMode", 0);
                membership.addProperty("quotaTotal", 0);
                membership.addProperty("quotaUsed", store.size());
                membership.addProperty("uploadLimitEnd", 0);
                membership.addProperty("autorenewStatus", 0);
                synchronized (account) {
                    membership.addProperty("spaceTotal", account.memoSpaceTotal);
                    membership.addProperty("spaceUsed", account.memoSpaceUsed);
                }
                envelope(exchange, SUCCESS, null, membership, null);
                return;
            }
            case "v1/followStatus":
                envelope(exchange, SUCCESS, null, gson.toJsonTree(false), null);
                return;
            case "v1/getReviewSetting": {
                int type = body.has("settingType") ? body.get("settingType").getAsInt() : 0;
                JsonObject setting = settings.computeIfAbsent(account.id, id -> new ConcurrentHashMap<>()).get(type);
                envelope(exchange, SUCCESS, null, setting, null);
                return;
            }
            case "v1/updateUserSetting": {
                int type = body.has("settingType") ? body.get("settingType").getAsInt() : 0;
                JsonObject setting = new JsonObject();
                setting.addProperty("settingValue", body.has("setting") ? body.get("setting").getAsInt() : 0);
                JsonObject review = body.has("reviewData") && body.get("reviewData").isJsonObject() ? body.getAsJsonObject("reviewData") : new JsonObject();
                setting.addProperty("reviewType", review.has("type") ? review.get("type").getAsInt() : 0);
                setting.addProperty("reviewTime", review.has("reviewTime") ? review.get("reviewTime").getAsInt() : 0);
                setting.addProperty("noteCount", review.has("noteCount") ? review.get("noteCount").getAsInt() : 0);
                settings.computeIfAbsent(account.id, id -> new ConcurrentHashMap<>()).put(type, setting);
                envelope(exchange, SUCCESS, null, null, null);
                return;
            }
            case "v1/useStartTime": {
                long first = 0;
                for (JsonObject memo : store.values()) {
                    long created = memo.get("createTime").getAsLong();
                    if (memo.get("deleted").getAsInt() == ORDINARY && (first == 0 || created < first)) {
                        first = created;
                    }
                }
                envelope(exchange, SUCCESS, null, gson.toJsonTree(first), null);
                return;
            }
            case "v1/getMemoStatistics":
            case "v1/journeyList":
                envelope(exchange, SUCCESS, null, journeyDays(account, store, body, path.equals("v1/journeyList")), null);
                return;
            case "v1/closeJourney":
                closedJourneys.computeIfAbsent(account.id, id -> ConcurrentHashMap.newKeySet()).add(body.get("journeyId").getAsString());
                envelope(exchange, SUCCESS, null, null, null);
                return;
            case "v2/getMemoReviewList":
                envelope(exchange, SUCCESS, null, reviews(store), null);
                return;
            case "v1/getListForEntity": {
                // The kept memos whose text names the entity, newest first, with where it stands in each.
                String label = body.get("label").getAsString();
                JsonArray found = new JsonArray();
                store.values().stream().filter(m -> m.get("deleted").getAsInt() == ORDINARY && plainText(m).contains(label))
                        .sorted(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed())
                        .forEach(m -> {
                            String text = plainText(m);
                            JsonArray indexes = new JsonArray();
                            for (int at = text.indexOf(label); at >= 0; at = text.indexOf(label, at + label.length())) {
                                JsonObject index = new JsonObject();
                                index.addProperty("text", label);
                                index.addProperty("start", at);
                                index.addProperty("end", at + label.length());
                                indexes.add(index);
                            }
                            JsonObject item = new JsonObject();
                            item.addProperty("memoGuid", m.get("guid").getAsString());
                            item.addProperty("updated", m.get("updateTime").getAsString());
                            item.addProperty("memoPureText", text);
                            item.add("images", m.has("image") && m.get("image").isJsonArray() ? m.get("image") : new JsonArray());
                            item.add("indexes", indexes);
                            found.add(item);
                        });
                JsonObject pagination = new JsonObject();
                pagination.addProperty("pageSize", found.size());
                pagination.addProperty("pageBreak", "");
                pagination.addProperty("total", found.size());
                envelope(exchange, SUCCESS, null, found, pagination);
                return;
            }
            case "v1/sharedMemo": {
                JsonObject memo = body.has("guid") ? store.get(body.get("guid").getAsString()) : null;
                envelope(exchange, memo == null ? NOT_FOUND : SUCCESS, memo == null ? "No such memo" : null, null, null);
                return;
            }
            default:
                envelope(exchange, NOT_FOUND, "No such memo service: " + path, null, null);
        }
    }

    /** The memos changed since the time asked for, oldest change first, a page at a time. */
    private void syncMemoList(HttpExchange exchange, Map<String, JsonObject> store, JsonObject body) throws IOException {
        long since = body.has("syncSince") ? body.get("syncSince").getAsLong() : 0;
        JsonObject page = body.has("pagination") && body.get("pagination").isJsonObject() ? body.getAsJsonObject("pagination") : new JsonObject();
        int size = page.has("pageSize") ? Math.max(1, page.get("pageSize").getAsInt()) : 10;
        String pageBreak = page.has("pageBreak") && !page.get("pageBreak").isJsonNull() ? page.get("pageBreak").getAsString() : "";
        int from = pageBreak.isEmpty() ? 0 : Integer.parseInt(pageBreak);
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject memo : store.values()) {
            if (memo.get("updateTime").getAsLong() >= since) {
                changed.add(memo);
            }
        }
        changed.sort(Comparator.comparingLong((JsonObject m) -> m.get("updateTime").getAsLong()).thenComparing(m -> m.get("guid").getAsString()));
        int to = Math.min(changed.size(), from + size);
        JsonArray data = new JsonArray();
        for (JsonObject memo : changed.subList(Math.min(from, to), to)) {
            data.add(memo);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("pageSize", size);
        pagination.addProperty("pageBreak", to < changed.size() ? String.valueOf(to) : "");
        pagination.addProperty("total", changed.size());
        envelope(exchange, SUCCESS, null, data, pagination);
    }

    private JsonObject userStats(Map<String, JsonObject> store) {
        TreeSet<String> tags = new TreeSet<>();
        TreeSet<LocalDate> days = new TreeSet<>();
        long memoCount = 0;
        long words = 0;
        for (JsonObject memo : store.values()) {
            if (memo.get("deleted").getAsInt() != ORDINARY) {
                continue;
            }
            memoCount++;
            words += plainText(memo).replaceAll("\\s", "").length();
            days.add(Instant.ofEpochMilli(memo.get("createTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate());
            if (memo.has("itemTags") && memo.get("itemTags").isJsonArray()) {
                memo.getAsJsonArray("itemTags").forEach(t -> {
                    JsonObject tag = t.getAsJsonObject();
                    tags.add(tag.has("name") ? tag.get("name").getAsString() : tag.toString());
                });
            }
        }
        long longest = 0;
        long run = 0;
        LocalDate previous = null;
        for (LocalDate day : days) {
            run = previous != null && previous.plusDays(1).equals(day) ? run + 1 : 1;
            longest = Math.max(longest, run);
            previous = day;
        }
        LocalDate today = LocalDate.now();
        long current = previous != null && (previous.equals(today) || previous.plusDays(1).equals(today)) ? run : 0;
        JsonObject stats = new JsonObject();
        stats.addProperty("numOfMemo", memoCount);
        stats.addProperty("numOfTags", tags.size());
        stats.addProperty("numOfWords", words);
        stats.addProperty("daysOfUsage", days.isEmpty() ? 1 : today.toEpochDay() - days.first().toEpochDay() + 1);
        stats.addProperty("currentLastingDays", Math.max(1, current));
        stats.addProperty("maxLastingDays", Math.max(1, longest));
        return stats;
    }

    /** The memos to look back on: the kept ones, oldest first. */
    /**
     * The days from startingDay to endingDay (yyyyMMdd) on which memos were written: newest first,
     * as journey cards (one memo record card a day, unless closed), or as each day's count of
     * memos written or changed.
     */
    private JsonArray journeyDays(UserAccount account, Map<String, JsonObject> store, JsonObject body, boolean cards) {
        LocalDate first = LocalDate.parse(body.get("startingDay").getAsString(), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate last = LocalDate.parse(body.get("endingDay").getAsString(), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        Map<LocalDate, List<JsonObject>> byDay = new java.util.TreeMap<>(Comparator.reverseOrder());
        for (JsonObject memo : store.values()) {
            LocalDate day = Instant.ofEpochMilli(memo.get(cards ? "createTime" : "updateTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (memo.get("deleted").getAsInt() == ORDINARY && !day.isBefore(first) && !day.isAfter(last)) {
                byDay.computeIfAbsent(day, d -> new ArrayList<>()).add(memo);
            }
        }
        JsonArray days = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> entry : byDay.entrySet()) {
            String day = entry.getKey().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            JsonObject item = new JsonObject();
            if (!cards) {
                item.addProperty("day", day);
                item.addProperty("dailyModifyingCount", entry.getValue().size());
                item.addProperty("addNewTag", false);
            } else if (!closedJourneys.getOrDefault(account.id, java.util.Collections.emptySet()).contains(day)) {
                JsonArray summaries = new JsonArray();
                for (JsonObject memo : entry.getValue()) {
                    JsonObject summary = new JsonObject();
                    summary.addProperty("guid", memo.get("guid").getAsString());
                    summary.addProperty("summary", plainText(memo));
                    summary.add("imageList", journeyResources(memo, "image"));
                    summary.add("voiceList", journeyResources(memo, "voice"));
                    summaries.add(summary);
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("noteCount", entry.getValue().size());
                detail.add("memoSummaries", summaries);
                item.addProperty("type", "0");
                item.addProperty("journeyId", Long.parseLong(day));
                item.addProperty("journeyDate", entry.getKey().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                item.addProperty("detail", detail.toString());
            } else {
                continue;
            }
            days.add(item);
        }
        return days;
    }

    /** A memo's pictures or recordings as its journey card lists them, each at the address the file service reads it from. */
    private JsonArray journeyResources(JsonObject memo, String kind) {
        JsonArray list = new JsonArray();
        for (JsonElement element : memo.has(kind) && memo.get(kind).isJsonArray() ? memo.getAsJsonArray(kind) : new JsonArray()) {
            JsonObject resource = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("url", fileUrl(resource.get("hash").getAsString(), resource.get("size").getAsLong()));
            item.add("thumbUrl", item.get("url"));
            item.add("width", resource.get("width"));
            item.add("height", resource.get("height"));
            // The memo keeps a recording's length in seconds, the journey in milliseconds.
            item.addProperty("duration", resource.get("duration").getAsLong() * 1000);
            list.add(item);
        }
        return list;
    }

    /** Where the file service gives back the file of this hash and size. */
    private String fileUrl(String hash, long size) {
        String wanted = "{\"resourceHash\":\"" + hash + "\",\"resourceSize\":" + size + "}";
        return server.url() + "/files/common-services/binary-datas?serviceData=" + java.net.URLEncoder.encode(wanted, StandardCharsets.UTF_8);
    }

    private Map<Long, JsonObject> tagsOf(UserAccount account) {
        return tags.computeIfAbsent(account.id, id -> new ConcurrentHashMap<>());
    }

    /** Gives each tag of the memo's tag paths ("a/b") its id, making the tags not met before. */
    private synchronized void assignTags(UserAccount account, JsonObject memo) {
        if (!memo.has("itemTags") || !memo.get("itemTags").isJsonArray()) {
            return;
        }
        Map<Long, JsonObject> own = tagsOf(account);
        for (JsonElement record : memo.getAsJsonArray("itemTags")) {
            List<JsonObject> path = new ArrayList<>();
            record.getAsJsonObject().getAsJsonArray("tags").forEach(t -> path.add(t.getAsJsonObject()));
            path.sort(Comparator.comparingInt(t -> t.get("level").getAsInt()));
            long parent = 0;
            long root = 0;
            JsonArray named = new JsonArray();
            List<String> names = new ArrayList<>();
            for (JsonObject wanted : path) {
                String name = wanted.get("tagName").getAsString();
                JsonObject tag = null;
                for (JsonObject known : own.values()) {
                    if (known.get("parentId").getAsLong() == parent && known.get("tagName").getAsString().equals(name)) {
                        tag = known;
                    }
                }
                if (tag == null) {
                    long now = tick();
                    tag = new JsonObject();
                    tag.addProperty("tagId", ++lastTagId);
                    tag.addProperty("parentId", parent);
                    tag.addProperty("rootId", root == 0 ? lastTagId : root);
                    tag.addProperty("tagEmoji", "");
                    tag.addProperty("tagName", name);
                    tag.addProperty("level", wanted.get("level").getAsInt());
                    tag.addProperty("isStick", 0);
                    tag.addProperty("itemTotal", 0);
                    tag.addProperty("created", now);
                    tag.addProperty("stickDate", 0);
                    tag.addProperty("updated", now);
                    tag.addProperty("isDeleted", 0);
                    own.put(lastTagId, tag);
                }
                parent = tag.get("tagId").getAsLong();
                root = tag.get("rootId").getAsLong();
                named.add(tag.deepCopy());
                names.add(name);
            }
            record.getAsJsonObject().add("tags", named);
            record.getAsJsonObject().addProperty("fullName", String.join("/", names));
            record.getAsJsonObject().addProperty("leafTagId", parent);
        }
    }

    /** The tag service: tags changed since a time, renaming, and pinning. */
    private void tag(HttpExchange exchange) throws IOException {
        UserAccount account = account(exchange);
        if (account == null) {
            envelope(exchange, UNAUTHORIZED, "Please sign in", null, null);
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/third/customized-tag/".length());
        JsonObject body = StandInServer.readJson(exchange);
        Map<Long, JsonObject> own = tagsOf(account);
        JsonObject data = new JsonObject();
        switch (path) {
            case "v1/getIncrementalTagList": {
                long since = body.has("updated") ? body.get("updated").getAsLong() : 0;
                JsonArray changed = new JsonArray();
                own.values().stream().filter(t -> t.get("updated").getAsLong() > since).forEach(changed::add);
                JsonObject paging = new JsonObject();
                paging.addProperty("pageNumber", 1);
                paging.addProperty("pageSize", Math.max(100, changed.size()));
                paging.addProperty("total", changed.size());
                data.add("tags", changed);
                data.add("paging", paging);
                break;
            }
            case "v1/updateTag": {
                data = own.get(body.get("tagId").getAsLong());
                if (data == null) {
                    envelope(exchange, NOT_FOUND, "No such tag", null, null);
                    return;
                }
                data.add("tagName", body.get("tagName"));
                data.add("tagEmoji", body.get("tagEmoji"));
                data.addProperty("updated", tick());
                break;
            }
            case "v1/saveStickTags": {
                boolean stick = body.get("isStick").getAsBoolean();
                JsonArray trees = new JsonArray();
                for (JsonElement id : body.getAsJsonArray("tagIds")) {
                    JsonObject tag = own.get(id.getAsLong());
                    if (tag != null) {
                        long now = tick();
                        tag.addProperty("isStick", stick ? 1 : 0);
                        tag.addProperty("stickDate", stick ? now : 0);
                        tag.addProperty("updated", now);
                        JsonObject tree = new JsonObject();
                        tree.add("current", tag);
                        tree.add("rootTag", own.get(tag.get("rootId").getAsLong()));
                        tree.add("parentTag", own.get(tag.get("parentId").getAsLong()));
                        trees.add(tree);
                    }
                }
                data.add("tagTrees", trees);
                break;
            }
            default:
                envelope(exchange, NOT_FOUND, "No such path", null, null);
                return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", SUCCESS);
        reply.put("status", Map.of("code", 200, "message", ""));
        reply.put("data", data);
        StandInServer.reply(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray reviews(Map<String, JsonObject> store) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject memo : store.values()) {
            if (memo.get("deleted").getAsInt() == ORDINARY) {
                kept.add(memo);
            }
        }
        kept.sort(Comparator.comparingLong(m -> m.get("createTime").getAsLong()));
        JsonArray reviews = new JsonArray();
        for (JsonObject memo : kept) {
            JsonObject review = new JsonObject();
            review.addProperty("guid", memo.get("guid").getAsString());
            review.addProperty("date", Instant.ofEpochMilli(memo.get("createTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().toString());
            review.addProperty("plainText", plainText(memo));
            reviews.add(review);
        }
        return reviews;
    }

    private static String plainText(JsonObject memo) {
        String html = memo.has("content") && !memo.get("content").isJsonNull() ? memo.get("content").getAsString()
                : memo.has("summary") && !memo.get("summary").isJsonNull() ? memo.get("summary").getAsString() : "";
        return html.replaceAll("<[^>]*>", "");
    }

    /** Memo search and its history: the kept memos whose text holds the keyword, newest first. */
    private void verse(HttpExchange exchange) throws IOException {
        UserAccount account = account(exchange);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        StandInServer.readBody(exchange);
        if (account == null) {
            searchEnvelope(exchange, "UNAUTHORIZED", null, null);
            return;
        }
        List<String> history = searchHistory.computeIfAbsent(account.id, id -> new ArrayList<>());
        if (path.endsWith("/history/del")) {
            synchronized (history) {
                history.remove(query.getOrDefault("content", ""));
            }
            searchEnvelope(exchange, "SUCCESS", gson.toJsonTree(true), null);
        } else if (path.endsWith("/history")) {
            synchronized (history) {
                searchEnvelope(exchange, "SUCCESS", gson.toJsonTree(history), null);
            }
        } else if (path.endsWith("/v1/search")) {
            String keyword = query.getOrDefault("keyword", "");
            // The app counts pages from 1.
            int pageNum = Math.max(1, Integer.parseInt(query.getOrDefault("pageNum", "1")));
            int pageSize = Math.max(1, Integer.parseInt(query.getOrDefault("pageSize", "20")));
            synchronized (history) {
                history.remove(keyword);
                if (!keyword.isEmpty()) {
                    history.add(0, keyword);
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject memo : memosOf(account).values()) {
                if (memo.get("deleted").getAsInt() == ORDINARY
                        && plainText(memo).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    found.add(memo);
                }
            }
            found.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
            int from = Math.min(found.size(), (pageNum - 1) * pageSize);
            int to = Math.min(found.size(), from + pageSize);
            JsonArray data = new JsonArray();
            found.subList(from, to).forEach(data::add);
            JsonObject pagination = new JsonObject();
            pagination.addProperty("pageSize", pageSize);
            pagination.addProperty("pageBreak", to < found.size() ? String.valueOf(pageNum + 1) : "");
            pagination.addProperty("total", found.size());
            searchEnvelope(exchange, "SUCCESS", data, pagination);
        } else {
            searchEnvelope(exchange, "NOT_FOUND", null, null);
        }
    }

    /** The file service: a memo's resource uploaded in one part, and downloaded by its hash and size. */
    private void files(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] raw = StandInServer.readBody(exchange);
        UserAccount account = account(exchange);
        if (account == null) {
            envelope(exchange, UNAUTHORIZED, "Please sign in", null, null);
            return;
        }
        if (path.endsWith("/uploaded/single")) {
            byte[] data = filePart(raw, exchange.getRequestHeaders().getFirst("Content-Type"));
            // A memo's files (service type 13) take up the account's memo storage.
            if ("13".equals(query.get("serviceType"))) {
                synchronized (account) {
                    if (account.memoSpaceUsed + data.length > account.memoSpaceTotal) {
                        envelope(exchange, SPACE_EXCEEDED, "Memo storage is full", null, null);
                        return;
                    }
                    account.memoSpaceUsed += data.length;
                }
            }
            String hash = md5(data);
            files.put(hash + "-" + data.length, data);
            JsonObject result = new JsonObject();
            result.addProperty("resourceGuid", UUID.randomUUID().toString());
            result.addProperty("resourceHash", hash);
            result.addProperty("resourceSize", data.length);
            result.addProperty("thumbnailHash", hash);
            result.addProperty("thumbnailSize", data.length);
            // Where the file can be read again, as a picture's address (an avatar's, say).
            result.addProperty("url", fileUrl(hash, data.length));
            envelope(exchange, SUCCESS, null, result, null);
        } else if (path.endsWith("/binary-datas")) {
            JsonObject wanted = JsonParser.parseString(query.getOrDefault("serviceData", "{}")).getAsJsonObject();
            byte[] data = files.get(wanted.get("resourceHash").getAsString() + "-" + wanted.get("resourceSize").getAsLong());
            if (data == null) {
                StandInServer.reply(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            } else {
                StandInServer.reply(exchange, 200, wanted.has("mime") ? wanted.get("mime").getAsString() : "application/octet-stream", data);
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The content of the body's file part (the first part when none names a file), or the whole body when it has no parts. */
    static byte[] filePart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return body;
        }
        byte[] boundary = ("--" + contentType.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = null;
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headersEnd < 0 ? -1 : indexOf(body, concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), boundary), headersEnd);
            if (end < 0) {
                break;
            }
            byte[] part = new byte[end - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, part, 0, part.length);
            if (new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1).contains("filename=")) {
                return part;
            }
            first = first == null ? part : first;
            start = end + 2;
        }
        return first == null ? body : first;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The account's public profile: its user name as nickname until it sets one. */
    private JsonObject profileOf(UserAccount account) {
        return profiles.computeIfAbsent(account.id, id -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("userId", account.id);
            profile.addProperty("nickname", account.username);
            profile.addProperty("avatarUrl", "");
            return profile;
        });
    }

    private void profile(HttpExchange exchange) throws IOException {
        UserAccount account = account(exchange);
        if (account == null) {
            envelope(exchange, UNAUTHORIZED, "Please sign in", null, null);
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/third/profile/public/restful/".length());
        JsonObject body = StandInServer.readJson(exchange);
        JsonObject own = profileOf(account);
        switch (path) {
            case "public-user-profile":
                // Each field changes only when its flag says it was set.
                if (body.has("isNicknameSet") && body.get("isNicknameSet").getAsBoolean()) {
                    own.add("nickname", body.get("nickname"));
                }
                if (body.has("isAvatarUrlSet") && body.get("isAvatarUrlSet").getAsBoolean()) {
                    own.add("avatarUrl", body.get("avatarUrl"));
                }
                envelope(exchange, SUCCESS, null, own, null);
                return;
            case "public-profile": {
                JsonObject profile = profiles.get(body.get("userId").getAsInt());
                envelope(exchange, profile == null ? NOT_FOUND : SUCCESS, profile == null ? "No such user" : null, profile, null);
                return;
            }
            case "public-user-profiles": {
                JsonArray found = new JsonArray();
                for (JsonElement id : body.getAsJsonArray("userIds")) {
                    JsonObject profile = profiles.get(id.getAsInt());
                    if (profile != null) {
                        found.add(profile);
                    }
                }
                envelope(exchange, SUCCESS, null, found, null);
                return;
            }
            default:
                envelope(exchange, NOT_FOUND, "No such path", null, null);
        }
    }

    private void envelope(HttpExchange exchange, int code, String message, JsonElement data, JsonObject pagination) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        reply.put("pagination", pagination);
        StandInServer.reply(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void searchEnvelope(HttpExchange exchange, String code, JsonElement data, JsonObject pagination) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("data", data);
        reply.put("pagination", pagination);
        StandInServer.reply(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }
}
