/*
 * Pages a list of attachment URIs in a ViewPager. setItems makes a placeholder GalleryNoteItem for
 * each URI and queues its row read on a single-thread executor. getItemData queues the same read
 * on a second executor when a page is asked for before its turn comes. load fills the item under
 * its lock and clears its loading flag. It then posts to the main thread to redraw all pages and
 * tell the fragment the current page. Because getItemPosition(Object) returns POSITION_NONE, each
 * data change rebuilds every page.
 */
package com.evernote.ui.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evernote.android.edam.HashUtils;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pages of the gallery, one per attachment URI. Each page reads its resource row off the main
 * thread; a picture is shown zoomable, any other attachment as its type's icon and its name.
 */
public class GalleryAdapter extends PagerAdapter {
    /**
     * load reads these columns by index, so their order matters: 0 is the hash blob and 6 is the
     * longitude.
     */
    private static final String[] PROJECTION = {"hash", "mime", "filename", "resource_file", "timestamp", "latitude", "longitude"};

    public final GalleryFragment fragment;
    private final Context context;
    private final GalleryViewPager viewPager;
    /**
     * Brings load's results back to the main thread before the adapter is notified.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The type icons of the pages that show no picture, by position. */
    public final LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(8);
    /** Reads the rows of the pages in order. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Reads the row of the page asked for first, ahead of the others. */
    public ExecutorService hiresExecutor;
    public final Toast loadingIndicator;
    public List<Uri> items;
    /**
     * Runs parallel to items: data.get(i) describes items.get(i), and instantiateItem indexes it
     * directly.
     */
    private final List<GalleryNoteItem> data = new ArrayList<>();

    public GalleryAdapter(Context context, GalleryFragment fragment, GalleryViewPager viewPager) {
        this.context = context;
        this.fragment = fragment;
        this.viewPager = viewPager;
        this.loadingIndicator = Toast.makeText(context, R.string.loading, Toast.LENGTH_LONG);
    }

    public void setItems(List<Uri> uris) {
        // Copies uris first, so refreshViews can pass items back in.
        items = new ArrayList<>(uris);
        data.clear();
        // Icons are cached by position, and positions may now point to other attachments.
        bitmapCache.evictAll();
        for (final Uri uri : items) {
            // The row is read from the URI with a data segment appended. linked is true for paths
            // holding /linkedresources/.
            final GalleryNoteItem item = new GalleryNoteItem(Uri.withAppendedPath(uri, "data"), uri.getPath().contains("/linkedresources/"));
            data.add(item);
            // Each item is queued once here. Its loading flag stops a second read if getItemData
            // has already loaded it through hiresExecutor.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    load(uri, item);
                }
            });
        }
        // Pages show at once, as loading placeholders.
        notifyDataSetChanged();
    }

    /** Reads the item's resource row, then shows its page again. */
    void load(Uri resourceUri, GalleryNoteItem item) {
        // The lock and the loading check let both executors reach one item while only the first
        // reads the row; the second returns at once.
        synchronized (item) {
            if (!item.getLoading()) {
                return;
            }
            try (Cursor c = fragment.getAccount().getNoteProvider().query(resourceUri, PROJECTION, null, null, null)) {
                // With no row, the fields keep their defaults (null and 0), so the page shows the
                // generic file icon and no name.
                if (c != null && c.moveToFirst()) {
                    // A null hash stays null rather than becoming hex text.
                    item.setHash(c.isNull(0) ? null : HashUtils.bytesToHex(c.getBlob(0)));
                    item.setMimeType(c.getString(1));
                    item.setFileName(c.getString(2));
                    item.setFilePath(c.getString(3));
                    item.setDateTaken(c.getLong(4));
                    item.setLatitude(c.getDouble(5));
                    item.setLongitude(c.getDouble(6));
                }
            } catch (Exception e) {
                LocationUtils.LOGGER.logError("gallery item " + resourceUri, e);
            }
            // Cleared even after an error, so a failing row is not read again and its page stops
            // showing as loading.
            item.setLoading(false);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the redraw if the fragment has left its activity between queueing and
                // running.
                if (fragment.isAttachedToActivity()) {
                    notifyDataSetChanged();
                    fragment.onPageChanged(viewPager.getCurrentItem());
                }
            }
        });
    }

    /** The item at the position, its row read first when it is still waiting. */
    public GalleryNoteItem getItemData(int position) {
        // Returns null before setItems and for positions out of range.
        if (items == null || position < 0 || position >= data.size()) {
            return null;
        }
        final GalleryNoteItem item = data.get(position);
        if (item.getLoading()) {
            // Made on first need and then reused. Its own queue lets this page's read run without
            // waiting behind the earlier reads on executor.
            if (hiresExecutor == null) {
                hiresExecutor = Executors.newSingleThreadExecutor();
            }
            final Uri uri = items.get(position);
            hiresExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    load(uri, item);
                }
            });
        }
        return item;
    }

    public GalleryNoteItem getCurrentItemData() {
        return getItemData(viewPager.getCurrentItem());
    }

    /** The position of an attachment URI among the pages, or -1. */
    public int getItemPosition(android.os.Parcelable uri) {
        // An overload, not an override, of the pager's getItemPosition(Object): a Uri argument
        // picks this one at compile time, because Uri is Parcelable. Finds the first equal entry.
        return items == null ? -1 : items.indexOf(uri);
    }

    /** Shows every page again; with reload, their rows are read again too. */
    public void refreshViews(boolean reload) {
        if (reload && items != null) {
            // Turns every item back into a loading placeholder and queues all the reads again.
            setItems(items);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged,
        // so placeholders turn into loaded pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is its own key: instantiateItem returns the view it added.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final GalleryNoteItem item = data.get(position);
        final GalleryItemTag tag = new GalleryItemTag(position);
        View page;
        // An item that is still loading always gets the icon layout, since its mime type is not
        // known yet.
        if (!item.getLoading() && item.isImage()) {
            SubsamplingScaleImageView image = new SubsamplingScaleImageView(context);
            image.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onImageLoaded() {
                    // hiresLoaded is written from the image's loaded callback, under the tag's
                    // lock.
                    synchronized (tag) {
                        tag.setHiresLoaded(true);
                    }
                    fragment.endProgress();
                }
            });
            // Loads from the item's URI, the resource URI plus the data segment, not from
            // filePath.
            image.setImage(ImageSource.uri(item.getUri()));
            page = image;
        } else {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            Bitmap bitmap = bitmapCache.get(position);
            if (bitmap == null) {
                // Noted before decoding so that an icon decoded while the item was loading is not
                // cached. For example, the generic file icon shown during loading would otherwise
                // stay for a video.
                boolean loaded = !item.getLoading();
                bitmap = BitmapFactory.decodeResource(context.getResources(), iconOf(item));
                if (loaded) {
                    bitmapCache.put(position, bitmap);
                }
            }
            icon.setImageBitmap(bitmap);
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(item.getLoading() ? context.getString(R.string.loading) : item.getFileName());
            layout.addView(icon);
            layout.addView(name);
            page = layout;
        }
        // The tag's position lets GalleryViewPager.getViewAt find this page.
        page.setTag(tag);
        container.addView(page);
        return page;
    }

    private static int iconOf(GalleryNoteItem item) {
        // A null mime type counts as empty and gets the generic icon. video/mp4 gets the video
        // icon, and application/zip matches the zip check.
        String mime = item.getMimeType() == null ? "" : item.getMimeType();
        if (mime.startsWith("video/")) {
            return R.drawable.ic_attachment_video;
        }
        if (mime.startsWith("audio/")) {
            return R.drawable.ic_attachment_audio;
        }
        if (mime.contains("zip")) {
            return R.drawable.ic_attachment_zip;
        }
        return R.drawable.ic_attachment_file;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
