package com.evernote.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppLogger;
import app.note.Note;
import app.note.RelatedContent;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.ThumbnailLoader;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.util.DateUtils;
import com.evernote.util.Global;
import com.evernote.util.TimeSelectListener;
import com.obnevio.lightnote.R;

/**
 * Card for one related item, filled from either a RelatedContent or a Note. Instances are
 * reused, so each update method first hides every source and thumbnail view and then shows only
 * what the new item needs.
 */
public class ContextCard extends LinearLayout {

  private static final AppLogger LOG = new AppLogger("ContextCard", null);

  public ContextCard(Context context) {
    super(context);
  }

  public ContextCard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private Context mContext;
  private RelatedContent mRelatedContent;
  private Note mNote;
  private ContextItemWrapper mContextItemWrapper;

  private TextView mTitleTextView;
  private TextView mSubtitleTextView;

  private View mSourceView;
  private TextView mSourceTextView;
  private TextView mSourcePuckTextView;
  private RoundedImageView mSourceRoundedImageView;

  protected View mThumbnailView;
  protected ImageView mImageView;
  private RoundedImageView mRoundedImageView;
  private AvatarImageView mAvatarImageView;

  private void bindViews() {
    mTitleTextView = (TextView) findViewById(R.id.title_text_view);
    mSubtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
    mThumbnailView = findViewById(R.id.context_card_thumbnail_view);
    mImageView = (ImageView) findViewById(R.id.context_card_image_view);
    mRoundedImageView = (RoundedImageView) findViewById(R.id.context_card_rounded_image_view);
    mAvatarImageView = (AvatarImageView) findViewById(R.id.avatar_image_view);
    mSourceView = findViewById(R.id.source_view);
    mSourcePuckTextView = (TextView) findViewById(R.id.source_puck_text_view);
    mSourceRoundedImageView = (RoundedImageView) findViewById(R.id.source_image_view);
    mSourceTextView = (TextView) findViewById(R.id.source_text_view);
  }

  private TimeSelectListener.LoadListener mFaviconLoadListener = new TimeSelectListener.LoadListener() {

    @Override
    public void onLoadFailed(String uri, ImageView imageView, int mode) {
    }

    @Override
    public void onLoadComplete(String uri, ImageView imageView, Bitmap loadedImage, int mode) {
      // A failed load leaves the image view as it was. Modes 2 and 3 cast imageView to
      // RoundedImageView, so only pass those modes with a RoundedImageView; mode 1 falls through
      // and just sets the drawable.
      BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), loadedImage);

      // mode 3 draws the image as an oval, mode 2 with rounded corners
      if (mode == 3) {
        RoundedImageView roundedImageView = (RoundedImageView) imageView;
        roundedImageView.setOval(true);
      } else if (mode == 2) {
        RoundedImageView roundedImageView = (RoundedImageView) imageView;
        roundedImageView.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.context_favicon_corner_radius));
      }
      imageView.setImageDrawable(bitmapDrawable);
    }
  };

  public ContextItemWrapper getContextItemWrapper() {
    return mContextItemWrapper;
  }

  public Note getNote() {
    return mNote;
  }

  public RelatedContent getRelatedContent() {
    return mRelatedContent;
  }

  /**
   * Fills the card from related content. getSourceId() must be non-null, since contains() is
   * called on it. On the profile or zero-date path the teaser is split, so it must be non-null
   * there too.
   */
  public void updateWithRelatedContent(Context context, RelatedContent relatedContent) {
    // Views are bound once, on first use, and need the card's layout already inflated. A null
    // title view means binding has not happened yet.
    if (mTitleTextView == null) {
      bindViews();
    }

    mContext = context;
    mRelatedContent = relatedContent;

    // set all views to GONE so when the VISIBLE ones below are set we don't have to worry about
    // anything else being displayed that we may not want
    mSourceView.setVisibility(GONE);
    mSourcePuckTextView.setVisibility(GONE);
    mSourceRoundedImageView.setVisibility(GONE);
    mSourceTextView.setVisibility(GONE);

    mThumbnailView.setVisibility(GONE);
    mImageView.setVisibility(GONE);
    mRoundedImageView.setVisibility(GONE);
    mAvatarImageView.setVisibility(GONE);

    // 1) set title
    mTitleTextView.setText(relatedContent.getTitle());

    // 2) set subtitle with specific handling for Factiva content
    String subtitle = relatedContent.getTeaser();
    String sourceId = relatedContent.getSourceId();

    // Profile sources and items without a date (getDate() == 0) show only the teaser. Every other
    // item gets a date-prefixed subtitle.
    if (sourceId.contains("profile.") || relatedContent.getDate() == 0) {
      if (sourceId.contains("factiva")) {
        LOG.logDebug("updateWithRelatedContent - Factiva source - teaser = " + subtitle, null);

        // check whether the teaser is split across several lines
        String[] contentKeywords = subtitle.split("\n");
        if (contentKeywords.length < 2) {
          // single line - show it as is
          mSubtitleTextView.setText(subtitle);
        } else {
          // several lines - join them in pairs
          StringBuilder sb = new StringBuilder();
          boolean everyOtherWord = false;
          for (String keyword : contentKeywords) {
            // Lines are joined as "a; b\nc; d\n...". For a, b, c this builds "a; b\nc; " with the
            // flag left true, and the text becomes "a; b\nc". For a, b it builds "a; b\n" with the
            // flag false, and the text becomes "a; b".
            sb.append(keyword).append(everyOtherWord ? "\n" : "; ");
            everyOtherWord = !everyOtherWord;
          }

          // pad so that the separator can always be stripped below
          if (sb.length() < 2) {
            sb.append("  ");
          }
          if (everyOtherWord) {
            // have to strip off the last two characters because we will have ended with "; "
            mSubtitleTextView.setText(sb.toString().substring(0, sb.length() - 2));
          } else {
            // have to strip off the last character added because we will have ended with a newline
            mSubtitleTextView.setText(sb.toString().substring(0, sb.length() - 1));
          }
        }
      } else {
        mSubtitleTextView.setText(subtitle);
      }
    } else {
      Spannable spannable;
      String date = DateUtils.formatDate(context, relatedContent.getDate());
      if(!TextUtils.isEmpty(relatedContent.getTeaser())){
        spannable = Spannable.Factory.getInstance().newSpannable(date + "  " + relatedContent.getTeaser());
      }else if(relatedContent.getAuthors() != null && relatedContent.getAuthors().size() > 0){
        spannable = Spannable.Factory.getInstance().newSpannable(date + " | " + relatedContent.getAuthors().get(0));
      }else{
        spannable = Spannable.Factory.getInstance().newSpannable(date);
      }
      // The span colours characters 0 to date.length(). This holds only because every branch above
      // starts the text with the date.
      spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mSubtitleTextView.setText(spannable);
    }

    // 3) set margins on the source view
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Margins are set on every call (8dp top, 10dp bottom) because updateWithRelatedNote sets 12dp
    // and 20dp on the same view of a reused card.
    layoutParams.setMargins(0, NetworkUtils.dpToPx(8.0F), 0, NetworkUtils.dpToPx(10.0F));
    mSourceView.setLayoutParams(layoutParams);

    // 4) set source view contents
    if (relatedContent.getSourceName() != null) {
      mSourceView.setVisibility(VISIBLE);

      mSourceTextView.setVisibility(VISIBLE);
      mSourceTextView.setTextAppearance(context, R.style.context_source);
      mSourceTextView.setText(relatedContent.getSourceName().toUpperCase());
      // 4b) show favicon if one is available for the source
      if (relatedContent.getSourceFaviconUrl() != null) {
        mSourceRoundedImageView.setVisibility(VISIBLE);
        // Mode 2 makes the favicon listener round the corners of the RoundedImageView.
        TimeSelectListener.loadImage(relatedContent.getSourceFaviconUrl(), mSourceRoundedImageView, 2, mFaviconLoadListener);
      } else {
        mSourcePuckTextView.setVisibility(VISIBLE);
        mSourcePuckTextView.setTextColor(Color.parseColor("#8c8c8c"));
      }
    }

    // 5) if the contact has a photo use that
    if (relatedContent.getContact() != null && relatedContent.getContact().getPhotoUrl() != null) {
      LOG.logDebug("updateWithRelatedContent - loading photo from Contact", null);
      mThumbnailView.setVisibility(VISIBLE);
      mAvatarImageView.setVisibility(VISIBLE);
      mAvatarImageView.loadAvatar(relatedContent.getContact().getPhotoUrl());
    }
    // 6) else use the first thumbnail, if there is one
    else if (relatedContent.getThumbnails() != null && relatedContent.getThumbnails().size() > 0) {

      // Profile thumbnails load as an oval (mode 3) into the rounded view. Other thumbnails use
      // mode 1 into the plain ImageView, which the listener never casts.
      if(relatedContent.getSourceId().contains("profile.")) {
        LOG.logDebug("updateWithRelatedContent - relatedContent.getThumbnails contains an item and source ID contains .profile", null);
        mThumbnailView.setVisibility(VISIBLE);
        mRoundedImageView.setVisibility(VISIBLE);
        TimeSelectListener.loadImage(relatedContent.getThumbnails().get(0).getUrl(), mRoundedImageView, 3, mFaviconLoadListener);
      }else{
        LOG.logDebug("updateWithRelatedContent - relatedContent.getThumbnails contains an item but source ID does not contain .profile", null);
        mThumbnailView.setVisibility(VISIBLE);
        mImageView.setVisibility(VISIBLE);
        TimeSelectListener.loadImage(relatedContent.getThumbnails().get(0).getUrl(), mImageView, 1, mFaviconLoadListener);
      }

    }
  }

  /**
   * post() queues the view changes on the view's UI thread. A null bitmap leaves the thumbnail
   * hidden.
   */
  private ThumbnailLoader.ThumbnailCallback mNoteImageLoadListener = new ThumbnailLoader.ThumbnailCallback() {
    @Override
    public void onBitmapReady(final Bitmap bitmap) {
      if (bitmap != null) {
        post(new Runnable() {
          @Override
          public void run() {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            mImageView.setImageDrawable(bitmapDrawable);
            mThumbnailView.setVisibility(VISIBLE);
            mImageView.setVisibility(VISIBLE);
          }
        });
      }
    }
  };

  /**
   * Fills this card with a note's title, snippet and thumbnail.
   *
   * @param context The Context in which this card will be drawn.
   * @param note The Note object that will be used to populate this card.
   * @param isLinked Passed on when looking up the note and loading its thumbnail.
   * @param shouldDisplaySource If <code>true</code>, the note is treated as a business note: its
   *                            author and the puck field are shown.
   */
  public void updateWithRelatedNote(Context context, Note note, boolean isLinked, boolean shouldDisplaySource) {
    if (mTitleTextView == null) {
      bindViews();
    }

    mContext = context;
    mNote = note;

    // set all views to GONE so when the VISIBLE ones below are set we don't have to worry about
    // anything else being displayed that we may not want
    mSourceView.setVisibility(GONE);
    mSourcePuckTextView.setVisibility(GONE);
    mSourceRoundedImageView.setVisibility(GONE);
    mSourceTextView.setVisibility(GONE);

    mThumbnailView.setVisibility(GONE);
    mImageView.setVisibility(GONE);
    mRoundedImageView.setVisibility(GONE);
    mAvatarImageView.setVisibility(GONE);

    // 1) set title
    mTitleTextView.setText(note.getTitle());

    // 2) set snippet
    Spannable spannable = null;
    String date = DateUtils.formatDate(context, note.getUpdated());

    // A null result gives an empty subtitle. The subtitle text is then cleared, and no snippet or
    // date is shown.
    NoteListCache cursor = NoteListCache.query(Global.accountManager().getAccount(),
        ProviderUris.selectNotesUri(false, isLinked), note.getGuid());
    if (cursor == null) {
      spannable = Spannable.Factory.getInstance().newSpannable("");
    } else {
      String snippet = cursor.getStringColumn(0, 30);

      if (!TextUtils.isEmpty(snippet)) {
        spannable = Spannable.Factory.getInstance().newSpannable(date + "  " + snippet);
      } else if (!TextUtils.isEmpty(date)) {
        spannable = Spannable.Factory.getInstance().newSpannable(date);
      } else {
        // snippet and date were both empty
        spannable = Spannable.Factory.getInstance().newSpannable("");
      }
    }
    // If the date is empty, the text is "  " plus the snippet and the span covers zero characters.
    if (!TextUtils.isEmpty(spannable.toString())) {
      spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mSubtitleTextView.setText(spannable);

      mSubtitleTextView.setVisibility(VISIBLE);
    } else {
      mSubtitleTextView.setText("");
    }

    // The cursor is passed even when null. It is closed only at the end, after this call has
    // received it, so keep the close last.
    ThumbnailLoader.requestSnippetThumbnail(context, cursor, isLinked, 80, 80, mNoteImageLoadListener);

    // 3) check if we should display source information
    LOG.logDebug("updateWithRelatedNote - note is business note = " + shouldDisplaySource, null);

    // business notes also show their author
    String author = mNote.getAttributes().getAuthor();
    if (shouldDisplaySource && !TextUtils.isEmpty(author)) {
      mSourceTextView.setText(author);
      mSourceTextView.setTextAppearance(context, R.style.snippet_description_bright_blue);
      mSourceView.setVisibility(VISIBLE);
      mSourceTextView.setVisibility(VISIBLE);
    }

    // Business notes show the puck even without an author. The wider 12dp/20dp margins replace the
    // 8dp/10dp set by updateWithRelatedContent.
    if (shouldDisplaySource) {
      mSourcePuckTextView.setTextColor(Color.parseColor("#3fbaff"));

      // move the source view to make room for the puck view
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, NetworkUtils.dpToPx(12.0F), 0, NetworkUtils.dpToPx(20.0F));
      mSourceView.setLayoutParams(layoutParams);

      mSourceView.setVisibility(VISIBLE);
      mSourcePuckTextView.setVisibility(VISIBLE);
    }

    if (cursor != null) {
      cursor.close();
    }
  }

  public void setContextItemWrapper(ContextItemWrapper contextItemWrapper) {
    mContextItemWrapper = contextItemWrapper;
  }

}
