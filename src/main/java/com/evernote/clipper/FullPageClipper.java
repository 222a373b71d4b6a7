package com.evernote.clipper;

import app.text.StringUtil2;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FullPageClipper extends ClipAttempt {
    protected final String urlHash;
    protected final String resolvedUrl;

    public FullPageClipper(Account account, String clipGuid, String noteGuid, String nbGuid, ClipType fullPage, String url) {
        super(account, clipGuid, noteGuid, nbGuid, fullPage);

        boolean moveToNextTag;
        // Any non-empty URL containing twitter.com anywhere in it takes the tweet path.
        if (!TextUtils.isEmpty(url) && url.contains("twitter.com")) {
            moveToNextTag = true;
        } else {
            moveToNextTag = false;
        }
        if (moveToNextTag) {
            // get content
            String id = url.substring(url.lastIndexOf("/") + 1);
            String tweet = null;
            URL urls = null;
            try {
                // The oembed response is read in full, its lines are joined without breaks, and
                // the result is parsed as JSON.
                urls = new URL("https://api.twitter.com/1/statuses/oembed.json?id=" + id);
                HttpURLConnection request = (HttpURLConnection) urls.openConnection();
                StringBuilder content = new StringBuilder("");
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(request.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        content.append(line);
                    }
                    JSONObject object = new JSONObject(content.toString());

                    StringBuilder html = new StringBuilder(object.getString("html"));

                    // Keeps the html field from its first <p> up to, but not including, the first
                    // </p>. A missing tag makes substring throw, which the outer catch logs.
                    tweet = html.substring(html.indexOf("<p>"), html.indexOf("</p>"));
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if(br != null) {
                        try {
                            br.close();
                        } catch(IOException e) {
                            // ignore
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure, tweet stays null and the URL is left as given.
                ClipLogHolder.log.logDebug("Error getting tweet content", e);
            }
            if (tweet != null && !tweet.isEmpty()) {
                //Find links in tweet:
                Pattern linkPattern = Pattern.compile("<a[^>]+href=\"([^\"]+)\"[^>]*>([^<]+)</a>");

                Matcher linksInTweet = linkPattern.matcher(tweet);

                // The first anchor whose text starts with neither @ nor # wins: its text is used
                // when it contains pic.twitter.com, otherwise its href. Mentions and hashtags are
                // skipped.
                while (linksInTweet.find()) {
                    String href = linksInTweet.group(1);
                    String text = linksInTweet.group(2);

                    ClipLogHolder.log.logDebug(href, null);
                    ClipLogHolder.log.logDebug(text, null);
                    if (!text.startsWith("@") && !text.startsWith("#")) {
                        if (text.contains("pic.twitter.com")) {
                            url = text;
                            break;
                        }
                        url = href;
                        break;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = StringUtil2.concat("http://", url);
        }
        Context context = Evernote.getAppContext();
        try {
            // Only a URL containing == enters the re-encoding branch below, and only when the
            // accessibility_script_injection secure setting is 1.
            if (url.contains("==")) {
                throw new URISyntaxException(url, "==");
            }
        } catch (URISyntaxException e2) {
            if (Settings.Secure.getInt(context.getContentResolver(), "accessibility_script_injection", 0) == 1) {
                // If the URL does not contain character code 63, nothing changes. Otherwise the
                // text after its first occurrence is split on & and each part is checked.
                int q = url.indexOf(63);
                if (q != -1) {
                    String[] parts = url.substring(q + 1).split("&");
                    for (int i = 0; i != parts.length; i++) {
                        int eq = parts[i].indexOf(61);
                        // A part changes only when character code 61 occurs in it more than once.
                        // Everything up to and including the first occurrence stays as the key,
                        // and the rest is URL-encoded as UTF-8.
                        if (eq != parts[i].lastIndexOf(61)) {
                            String key = parts[i].substring(0, eq + 1);
                            String val = "";
                            try {
                                val = URLEncoder.encode(parts[i].substring(eq + 1), "UTF-8");
                            } catch (UnsupportedEncodingException e3) {
                                throw new AssertionError("All Java implementations support UTF-8");
                            }
                            parts[i] = StringUtil2.concat(key, val);
                        }
                    }
                    String query = TextUtils.join("&", parts);
                    // Rebuilds the URL from the unchanged prefix and the parts joined by &.
                    url = url.substring(0, q + 1) + query;
                }
            }
        } catch (IllegalArgumentException e4) {
            // Same re-encoding as above, reached through an IllegalArgumentException.
            if (Settings.Secure.getInt(context.getContentResolver(), "accessibility_script_injection", 0) == 1) {
                int q = url.indexOf(63);
                if (q != -1) {
                    String[] parts = url.substring(q + 1).split("&");
                    for (int i = 0; i != parts.length; i++) {
                        int eq = parts[i].indexOf(61);
                        if (eq != parts[i].lastIndexOf(61)) {
                            String key = parts[i].substring(0, eq + 1);
                            String val = "";
                            try {
                                val = URLEncoder.encode(parts[i].substring(eq + 1), "UTF-8");
                            } catch (UnsupportedEncodingException e32) {
                                throw new AssertionError("All Java implementations support UTF-8");
                            }
                            parts[i] = StringUtil2.concat(key, val);
                        }
                    }
                    String query = TextUtils.join("&", parts);
                    url = url.substring(0, q + 1) + query;
                }
            }
        }
        // Both fields are final, so the resolved URL and its hash are fixed for the life of this
        // attempt.
        this.resolvedUrl = url;
        this.urlHash = EditAction.getUrlHash(url);
    }

    @Override
    public String getSourceUrl() {
        return this.resolvedUrl;
    }
}
