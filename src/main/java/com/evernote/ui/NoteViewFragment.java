/*
 * Displays one note read-only by loading its row off the main thread, then handing rendering to a
 * web-view loading task. onResume starts loadNote until a non-empty row has been found, and
 * loadNote swaps the new row into the cursor field on the main thread before filling the title and
 * toolbar. Every link the page follows is caught by the web view client, which records its Uri and
 * passes it to a click task. handleUrl, the context menu and the attachment methods route such
 * Uris to another note, a browser, the gallery or an outside app. All outgoing intents go through
 * startSafely, so a missing handler or a detached fragment yields false rather than a crash.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.NoteListCache;
import com.obnevio.lightnote.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.AppLogger;

/**
 * Shows one note read-only: its title and its content as the provider renders it to HTML, in a
 * web view. Taps on attachments open, play or save them; a search that led here highlights its
 * words.
 */
public class NoteViewFragment extends EvernoteFragment {
    public static final AppLogger LOG = AppLogger.forClass(NoteViewFragment.class);

    public WebView webView;
    public View reloadButton;
    public View noteLoadingInfo;
    public View noteLoadingInfoInner;
    public View bizCardView;
    private TextView titleView;

    /** The note's row: title, notebook and content. */
    public NoteListCache cursor;
    public Account account;
    public String notebookGuid;
    public boolean isLinked;
    public boolean hasImages;
    public boolean fitToScreen;
    public boolean isNoteLoaded;
    public int editorMode;
    /** True when a search opened the note, whose EXTRA_KEY words are highlighted. */
    public boolean hasExtraKey;
    public String pendingUrl;
    /**
     * Menu resource inflated for the next context menu; 0 means no menu is shown.
     */
    public int contextMenuId;
    public String mediaMime;
    public String resourceMimeType;
    public Uri mediaTargetUri;
    /**
     * Set to the Uri of each link the page follows, and used by the context menu to open or share
     * that attachment.
     */
    public Uri mediaResourceUri;
    public int imagePosition;
    public AsyncTask<?, ?, ?> resourceTask;
    public AsyncTask<?, ?, ?> infoTask;
    private String noteGuid;

    public final KeywordSearchInfo keywordSearchInfo = new KeywordSearchInfo();
    public final CheckBoxInterface checkBoxInterface = new CheckBoxInterface();

    /** A resource opened from the note: where it is, its name and size. */
    public static class NoteLoadResult {
        public Uri uri;
        public String mimeType;
        public long size;
    }

    /** The words of the search that opened the note. */
    public static class KeywordSearchInfo {
        private final List<String> keywords = new ArrayList<>();

        /** Takes the words of the query, without search operators and wildcards. */
        public void init(Uri noteUri, @Nullable String query) {
            // Cleared first so a new search never keeps words from the previous one; a null query
            // leaves the list empty.
            keywords.clear();
            if (query == null) {
                return;
            }
            // Example: the query tag:work "Big Plan" -draft wor* gives big, plan and wor. The tag
            // term has a colon and the minus term is dropped. Quotes and stars are stripped before
            // the checks, so a bare "*" becomes empty and is skipped.
            for (String word : query.trim().split("\\s+")) {
                String w = word.replace("*", "").replace("\"", "");
                if (!w.isEmpty() && !w.contains(":") && !w.startsWith("-")) {
                    keywords.add(w.toLowerCase(Locale.ROOT));
                }
            }
        }

        public String getHighlightableKeywords() {
            // Joined with single spaces, for example "big plan wor", or an empty string when no
            // word survived.
            return TextUtils.join(" ", keywords);
        }

        /** Images whose recognised text matched; none are indexed on this device. */
        public List<String> getResourceHighlightableImages() {
            return new ArrayList<>();
        }

        @Nullable
        public JSONObject getHighlightedRegion(String resourceId) {
            return null;
        }
    }

    /** Page calls for checklist boxes ticked in the note view. */
    public static class CheckBoxInterface {
        public String noteGuid;
        private final List<Integer> toggled = new ArrayList<>();

        public void reset() {
            toggled.clear();
        }

        /**
         * Only methods with this annotation can be called from page script through the
         * "checkBoxInterface" name.
         */
        @JavascriptInterface
        public void toggle(int index) {
            // The Integer cast makes this remove the value rather than the element at that
            // position. A box toggled twice drops out, so the list holds only boxes toggled an odd
            // number of times.
            if (!toggled.remove((Integer) index)) {
                toggled.add(index);
            }
        }
    }

    public static NoteViewFragment newInstance(Intent intent) {
        NoteViewFragment fragment = new NoteViewFragment();
        // Copies the extras into a fresh bundle; an intent without extras still gets an empty
        // bundle, so getArguments is non-null.
        fragment.setArguments(intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras()));
        return fragment;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public String getNoteSource() {
        return cursor == null ? null : cursor.getSource(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Falls back to the hosting activity's extras when the fragment was created without
        // arguments.
        if (args == null && mActivity != null && mActivity.getIntent() != null) {
            args = mActivity.getIntent().getExtras();
        }
        if (args != null) {
            noteGuid = args.getString("GUID");
            // Linked status depends on the key's presence alone, so a null value still counts; the
            // notebook GUID is then read from that same key.
            isLinked = args.containsKey("LINKED_NOTEBOOK_GUID");
            notebookGuid = args.getString(isLinked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID");
            hasExtraKey = !TextUtils.isEmpty(args.getString("EXTRA_KEY"));
        }
        account = getAccount();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.note_view_fragment, container, false);
        webView = root.findViewById(R.id.note_web_view);
        titleView = root.findViewById(R.id.note_title);
        reloadButton = root.findViewById(R.id.reload_button);
        noteLoadingInfo = root.findViewById(R.id.note_loading_info);
        noteLoadingInfoInner = root.findViewById(R.id.note_loading_info_inner);
        reloadButton.setOnClickListener(v -> loadNote());
        // Script must be enabled for the two bridges below to be reachable from the note page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(checkBoxInterface, "checkBoxInterface");
        webView.addJavascriptInterface(new NoteViewJavascriptBridge(this), "noteView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                mediaResourceUri = uri;
                new HandleClickTask(NoteViewFragment.this).execute(url);
                // Returning true stops the web view from navigating by itself; the click task
                // decides what the tap does.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
                // Highlighting runs only after the page exists, and only when a search opened the
                // note.
                if (hasExtraKey) {
                    new HighlightTextTask(NoteViewFragment.this).execute();
                    new HighlightImagesTask(NoteViewFragment.this).execute();
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A note whose row was not found leaves this false, so coming back to the screen retries
        // the load.
        if (!isNoteLoaded) {
            loadNote();
        }
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    /** Reads the note's row, then loads its rendered content into the web view. */
    public void loadNote() {
        // Without a GUID or an account there is nothing to query, and the loading indicator is
        // left as it was.
        if (noteGuid == null || account == null) {
            return;
        }
        setLoading(true);
        new Thread(() -> {
            NoteListCache row = NoteListCache.createForTarget(account, noteGuid, isLinked);
            // Checked on the worker and again inside the posted block, because the fragment can
            // detach between the two; either way the new row is closed rather than leaked.
            if (!isAttachedToActivity()) {
                row.close();
                return;
            }
            mHandler.post(() -> {
                if (!isAttachedToActivity()) {
                    row.close();
                    return;
                }
                // The previous cursor is closed only once its replacement is ready.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = row;
                // An empty result hides the spinner and shows the reload button, which calls
                // loadNote again.
                if (row.getCount() == 0) {
                    setLoading(false);
                    reloadButton.setVisibility(View.VISIBLE);
                    return;
                }
                isNoteLoaded = true;
                titleView.setText(row.getTitle(0));
                // A notebook GUID passed in the arguments wins; the row's GUID is used only when
                // none was passed.
                if (notebookGuid == null) {
                    notebookGuid = row.getNotebookGuid(0);
                }
                updateNotebookInfo();
                updateEditSkittle();
                new LoadWebTask(this).execute(Uri.EMPTY);
            });
        }, "NoteViewFragment-load").start();
    }

    @Override
    public String getTitleText() {
        // Row 0 holds the note; null until a non-empty row has been read.
        return cursor == null || cursor.getCount() == 0 ? null : cursor.getTitle(0);
    }

    public void setLoading(boolean loading) {
        // The view may not be inflated yet, in which case the call does nothing.
        if (noteLoadingInfo != null) {
            noteLoadingInfo.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void updateNotebookInfo() {
        refreshToolbar();
    }

    /** The read-only view offers editing through the note's own editor screen. */
    public void updateEditSkittle() {
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuId != 0 && mActivity != null) {
            mActivity.getMenuInflater().inflate(contextMenuId, menu);
        }
    }

    /** The tapped attachment opens in its own app, or goes out to one that takes it. */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.open_media) {
            openGallery(mediaResourceUri, 0);
            return true;
        } else if (item.getItemId() == R.id.share_media) {
            // Shares with mediaMime, which is kept separately from the resourceMimeType used by
            // playback and saving.
            Intent intent = new Intent(Intent.ACTION_SEND).setType(mediaMime).putExtra(Intent.EXTRA_STREAM, mediaResourceUri);
            return startSafely(Intent.createChooser(intent, getString(R.string.share_with)));
        }
        return super.onContextItemSelected(item);
    }

    /** Opens the images of the note, at the tapped one. */
    public void openGallery(Uri resourceUri, int position) {
        Intent intent = new Intent(mActivity, GalleryActivity.class).putExtra("GUID", noteGuid)
                .putExtra("EXTRA_START_URI", resourceUri).putExtra("EXTRA_IMAGE_POSITION", position);
        // For a linked note the gallery also receives the linked notebook GUID under LINKED_NB.
        if (isLinked) {
            intent.putExtra("LINKED_NB", notebookGuid);
        }
        startSafely(intent);
    }

    /** A link in the note: another note opens in the app, anything else in its own app. */
    public void handleUrl(Uri uri) {
        if (uri == null) {
            return;
        }
        // An evernote Uri is resolved by ResolveUriTask, and both http and https pass the prefix
        // check. Anything else, including a Uri with no scheme, is downloaded.
        if ("evernote".equals(uri.getScheme())) {
            new ResolveUriTask(this).execute(uri);
        } else if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            startSafely(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            new DownloadResourceTask(this, null).execute(uri);
        }
    }

    public boolean playAudio(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, resourceMimeType);
        return startSafely(intent);
    }

    public void handleAttachmentDownload(Uri uri, String mime, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // The viewer app is granted read access to the Uri for this intent; if no app resolves it,
        // dialog 311 is shown instead.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!startSafely(intent)) {
            betterShowDialog(311);
        }
    }

    /** Hands the attachment to the app the user picks to keep it. */
    public void saveAttachment(Account account, String uri, String noteGuid, boolean linked) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no known type, the chooser offers every app that accepts a stream of any type.
        intent.setType(resourceMimeType == null ? "*/*" : resourceMimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startSafely(Intent.createChooser(intent, null));
    }

    private boolean startSafely(Intent intent) {
        Activity activity = mActivity;
        // A null from resolveActivity means no installed app handles the intent, and starting it
        // anyway would throw ActivityNotFoundException, so false is returned instead.
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    public void betterShowDialog(int id, int messageRes) {
        // Builds a one-button alert from the message resource, only while an activity is attached.
        if (mActivity != null) {
            new android.app.AlertDialog.Builder(mActivity).setMessage(messageRes)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
