/*
 * Shows search suggestions and results inside the search screen hosted by SearchActivity. With no
 * text, loadTask queries recent and saved searches off the main thread and shows them as two list
 * sections; typed text runs UpdateAdapter, which builds a provider URI from searchType,
 * searchScope and filterValue and shows the matching rows in a "DynamicSearch" section. Row counts
 * from the recent/saved adapter reach countListener, which picks an embedded upsell panel or an
 * attachments card. onCreateView must run first, because it links this fragment and the activity
 * and finds every view the other methods touch; onDestroyView undoes its RxBus and layout
 * registrations and closes cursors.
 */
package com.evernote.ui.search;

import app.note.ServiceLevel;

import display.OrientationUtils;

import app.log.AppLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.adapter.ListAdapter;
import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messages.CustomCard;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.SavedSearchColumns;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.DeviceUtils;
import com.evernote.util.DiagnosticsReport;
import com.evernote.client.AccountUtils;
import com.obnevio.lightnote.R;
import com.obnevio.main.bean.MainRxBean;
import com.obnevio.paywall.dialog.AiPackPayWallController;
import com.obnevio.rxbus.RxBusSubscribe;

import paywall.PaywallConfig;

import bus.RxBus;

public class SearchListFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener {

  protected static final AppLogger   LOG = new AppLogger("SearchListFragment", null);
  /**
   * Computed once when the class loads; it gates the debug logs below.
   */
  protected static final boolean verboseLogging = !Evernote.needsMigrationCheck();

  /**
   * Filled by loadTask on a background thread, handed to list adapters in onPostExecute, and
   * closed in onDestroyView.
   */
  protected Cursor             recentSearchCursor;
  protected Cursor              savedSearchCursor;

  // 4 is the local search type, which has no refine header
  int                                       searchType = 4;
  /**
   * In type 5 queries, 1 picks the notebook context URIs and 2 picks the tag context URIs plus
   * filterValue.
   */
  protected int                            searchScope;
  /**
   * Both URIs stay null until onCreateView sets them; a query made before then gets no URI for
   * types 2 and 3 and returns a null cursor.
   */
  private Uri                               defaultUri = null;
  private Uri                                scopeUri = null;
  protected String                          filterValue;

  /**
   * Holds the adapter for the "DynamicSearch" section that shows typed-query rows; onDestroyView
   * releases it.
   */
  protected MaterialSyncer               dynamicSearchAdapter = null;

  protected SearchActivity                         searchActivity = null;
  protected ListAdapter                    adapter;
  private View rootView;

  protected ListView                          listView;
  private View refineContainer;
  private ListLayoutHelper           layoutHelper;

  private View                       emptyAdapterView;
  private View                       loadingProgress;
  private ImageView                      upsellImage;
  private TextView                        learnMoreText;
  private TextView                      upsellBodyText;
  private TextView                       emptyKnowText;
  private View                     headerPaddingView;
  /**
   * Set only by the "know" tap in the upsell panel; it is not written to saved state, so a
   * recreated fragment can show the panel again.
   */
  private boolean                      upsellDismissed = false;

  /**
   * Set in onCreateView from AiPackPayWallController; it picks upsell texts, tracking actions,
   * card types and the counter key.
   */
  protected boolean                       isPremium;
  protected boolean                        isLinked;


  /**
   * Registered on the recent/saved adapter by loadTask, so the count it gets is for those
   * sections, not for typed results.
   */
  protected ListAdapter.CountListener countListener = new ListAdapter.CountListener() {
    @Override
    public void onCountResult(int resultCount) {

      // Stops early unless the user is premium here or the account info allows a purchase.
      boolean isInterested = isPremium || getAccount().info().canPurchasePremium();
      if (!isInterested) {
        LOG.w("onCountResult - accountInfo is null OR user is not eligible to purchase premium; aborting!", null);
        return;
      }

      // A missing activity is treated the same as empty text.
      boolean searchTextEmpty = searchActivity == null || TextUtils.isEmpty(searchActivity.getSearchText());

      if (verboseLogging) {
        LOG.d("onCountResult - count = " + resultCount + "; searchTextIsEmpty = " + searchTextEmpty, null);
      }

      //always reset the footer view
      listView.removeFooterView(null);

      // For example, count 0 with empty text shows the panel unless it was dismissed; count 3 adds
      // the attachments card when that search is enabled.
      if (resultCount == 0 && searchTextEmpty) {
        //If there are no results and the search text is empty, show the empty view upsell
        if (verboseLogging) {
          LOG.d("onCountResult - calling showEmbeddedSearchInsideAttachmentsUpsell()", null);
        }
        if (!upsellDismissed) {
          showEmbeddedUpsell();
        }
      } else {
        if (AccountUtils.isAttachmentSearchEnabled()) {
          if (verboseLogging) {
            LOG.d("onCountResult - calling addSearchInsideAttachmentsListViewHeader()", null);
          }
          addSearchInsideAttachmentsHeader();
        }
      }
    }

  };


  /**
   * Each updateSearchResults call starts a new task; doInBackground returns -2 when the text has
   * changed since the task started, -1 for no rows, and 1 when a cursor with rows is ready.
   */
  public class UpdateAdapter extends AsyncTask<String, Void, Integer> {

    private String searchText;
    private Cursor resultCursor;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showLoadingProgress(true);
    }

    @Override
    protected Integer doInBackground(String... params) {
      // params[0] is the text at the moment execute was called; it is compared with the activity's
      // current text on the worker thread.
      String s = params[0];
      searchText = s;
      int result = 0;
      boolean stringFlag = true;


      String searchString = searchActivity.getSearchText();

      // If the task was started for "ca" but the field now reads "cat", the query is skipped,
      // because a newer task carries the newer text.
      if (!searchText.equals(searchString)) {
        result = -2;
        stringFlag = false;
      }

      Exception ex = null;
      if (stringFlag) {
        try {
          resultCursor = queryCursor(searchText);
        } catch (Exception e) {
          resultCursor = null;
          ex = e;
        }

        if (ex != null) {
          LOG.e("Exception in UpdateAdapter::doInBackground", ex);
        }

        // A null cursor comes from an exception, a missing URI or a detached fragment; an empty
        // cursor is closed here because no adapter will take it.
        if (resultCursor == null) {
          result = -1;
        } else if (resultCursor.getCount() == 0) {
          result = -1;
          resultCursor.close();
        } else {
          result = 1;
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
      // When detached, a cursor with rows is closed here, since no adapter will take ownership of
      // it.
      if (!isAttachedToActivity()) {
        if (result == 1 && resultCursor != null) {
          resultCursor.close();
        }
        return;
      }

      // On -2 the list is left as it is and only the progress bar is hidden below.
      switch (result) {
        case -2:
          if (!Evernote.needsMigrationCheck()) {
            LOG.w("updateAdapter()::String Mismatch::mSearchString=" +
            searchText + "::mFilterText=" + searchText, null);
          }
          break;

        case -1:
          listView.setVisibility(View.GONE);
          refineContainer.setVisibility(View.GONE);

          break;

        case 1:

          listView.setVisibility(View.VISIBLE);
          refineContainer.setVisibility(View.VISIBLE);
          emptyAdapterView.setVisibility(View.GONE);

          // A new adapter is built when the list has none or when it holds the recent/saved
          // adapter, which has no "DynamicSearch" section; this replaces the recent and saved
          // sections with the typed results.
          if (listView.getAdapter() == null || adapter.getSection("DynamicSearch") == null) {
            adapter = new ListAdapter(mActivity);
            dynamicSearchAdapter = new MaterialSyncer(mActivity, resultCursor,
                MaterialSyncer.ItemType.IMAGE_PREFIXED_LIST_ITEM, 1);
            dynamicSearchAdapter.setSearchText(searchText);
            adapter.addSection(1, "DynamicSearch", dynamicSearchAdapter);
            listView.setAdapter(adapter);
          } else {
            if (adapter.getSection("DynamicSearch") != null) {
              dynamicSearchAdapter = (MaterialSyncer) adapter.getSection("DynamicSearch");
              dynamicSearchAdapter.setSearchText(searchText);
              // The adapter already exists, so the new cursor is swapped in and the list is told
              // to redraw.
              dynamicSearchAdapter.swapCursor(resultCursor);

              adapter.notifyDataSetChanged();
            }
          }
          break;
      }
      // Runs for every result code, including -2, so the bar never stays visible after a task
      // finishes while attached.
      showLoadingProgress(false);
    }
  }

  /**
   * Builds the header once; args keeps the searchType and isLinked values from when it was built,
   * because syncSearchState only calls this while refineContainer is null.
   */
  private void addRefineSearchHeader() {


    final Bundle args = new Bundle();
    args.putInt("SearchType", searchType);
    args.putBoolean("is_linked", isLinked);

    // Don't set the header for the Local Search
    if (searchType != 4) {
      View view = LayoutInflater.from(mActivity).inflate(R.layout.refine_search, null);
      refineContainer = view.findViewById(R.id.refine_search_container);
      refineContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          searchActivity.showRefineSearch(args, true, SearchListFragment.class.getSimpleName());
        }
      });
      listView.addHeaderView(view);
      // Starts hidden; a result with rows or syncSearchState(false) shows it.
      refineContainer.setVisibility(View.GONE);
    }

  }

  /**
   * Showing is immediate; hiding fades to half alpha over 200 ms and then sets GONE, so showing
   * must reset alpha to 1 or the header would stay faded.
   */
  private void setRefineContainerVisible(boolean visible) {
    if (refineContainer != null) {
      if (visible) {
        refineContainer.setAlpha(1.0f);
        refineContainer.setVisibility(View.VISIBLE);
      } else {
        // Skips a header that is already GONE, so repeated hides do not restart the fade.
        if (refineContainer.getVisibility() != View.GONE) {
          refineContainer.animate().alpha(0.5f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              refineContainer.setVisibility(View.GONE);
            }
          });
        }
      }
    }
  }

  /**
   * A tag query takes priority over a notebook query; each lookup runs on a new thread with the
   * fragment and bundle. Text that matches neither opens the note list directly with the given
   * bundle.
   */
  static void handleTagOrNotebookSearch(final SearchListFragment fragment, String text, final Bundle bundle) {
    String tag = fragment.extractBetween(text, "tag:\"", "\"");
    if (tag != null) {
      new Thread(new EditAction(fragment, tag, bundle)).start();
      return;
    }

    String notebook = fragment.extractBetween(text, "notebook:\"", "\"");
    if (notebook != null) {
      new Thread(new com.evernote.ui.search.BaseViewGroup(fragment, notebook, bundle)).start();
      return;
    }

    fragment.searchActivity.openNoteList(bundle);
  }

  // Returns the trimmed text between prefix and suffix, or null if it is absent or contains a quote or comma
  private String extractBetween(String text, String prefix, String suffix) {
    if (text != null) {
      String trimmed = text.trim();
      int length = trimmed.length();
      int prefixLength = prefix.length();
      int suffixLength = suffix.length();
      // Example: `  tag:"Work" ` trims to 10 characters, which is more than 5 + 1, so the value is
      // "Work"; `tag:""` has 6 characters, is not longer than 6, and gives null.
      if (length > prefixLength + suffixLength && trimmed.startsWith(prefix) && trimmed.endsWith(suffix)) {
        String value = trimmed.substring(prefixLength, length - suffixLength).trim();
        // For `tag:"a","b"` the inner value a","b holds a quote, so null is returned and the text
        // falls through to the next check.
        if (!value.contains("\"") && !value.contains(",")) {
          return value;
        }
      }
    }
    return null;
  }

  /**
   * Builds the provider URI from the type, scope and activity state, then queries it; it returns
   * null when no URI applies, the fragment is detached or any step throws.
   */
  protected Cursor queryCursor(String selectionArg) {
    DiagnosticsReport.logWithDetail(LOG, "query()", "::mFilterText=" + selectionArg);


    Uri uri = null;

    Cursor cursor = null;

    try {
      boolean isBiz = searchActivity.isBusinessSearch();

      // Types 2 and 3 use fixed base URIs and type 5 depends on scope, linking and business mode;
      // type 4 and any other value leave uri null, so no query runs.
      switch (searchType) {

        case 2:
          uri = defaultUri;
          break;

        case 3:

          uri = scopeUri;
          break;

        case 5:

          // Example: type 5, scope 2, not linked, personal account gives the tag context URI with
          // filterValue appended as an already encoded segment.
          if (searchScope == 1) {
            if (searchActivity.isLinkedSearch()) {
              uri = isBiz ? scopeUri : defaultUri;
            } else {
              uri = (isBiz) ? ProviderUris.NotebookContexts.businessNotebookContextUri
                  : ProviderUris.NotebookContexts.notebookContextUri;
            }
          } else if (searchScope == 2) {
            if (searchActivity.isLinkedSearch()) {
              uri = isBiz ? scopeUri : defaultUri;
            } else {
              uri = (isBiz) ? ProviderUris.NotebookContexts.businessTagContextUri
                  : ProviderUris.NotebookContexts.tagContextUri;
              uri = uri.buildUpon()
                  .appendEncodedPath(filterValue)
                  .build();
            }
          }
          break;
      }

      if (uri != null) {
        // Empty text adds no segment, so the base URI is queried as it is.
        if (!TextUtils.isEmpty(selectionArg)) {
          uri = uri.buildUpon().appendPath(selectionArg).build();
        }

        if (searchType != 4) {
          SearchActivity.NotebookParam notebookParam = searchActivity.notebookParam;

          // A fixed placeholder stands in when there is no notebook guid, so the segment is never
          // empty.
          String notebookGuid = "XYZ";
          if (notebookParam != null && notebookParam.notebookGuid != null) {
            notebookGuid = notebookParam.notebookGuid;
          }

          String searchPath = searchActivity.getQueryString(false, false);

          if (TextUtils.isEmpty(searchPath)) {
            searchPath = "XYZ";
          }

          // Slashes are replaced with a fixed token, because appendEncodedPath would otherwise
          // split the query into extra path segments.
          searchPath = searchPath.replace("/", "yx$xy");

          // For linked type 5 searches in scope 2, the filter value is sent after a space inside
          // the search path, not as its own segment.
          if ((searchType == 5) && searchActivity.isLinkedSearch()) {
            if (searchScope == 2) {
              searchPath = searchPath + " " + filterValue;
            }
          }

          uri = uri.buildUpon()
              .appendEncodedPath(notebookGuid)
              .build();

          // Non-linked type 5 URIs stop at the notebook segment. Example: type 2 with text "cat"
          // gives the default URI, then "cat", the guid or placeholder, and the encoded query
          // string.
          if ((searchType != 5) || searchActivity.isLinkedSearch()) {
            uri = uri.buildUpon()
                .appendEncodedPath(searchPath)
                .build();
          }
        }


        // A detached fragment skips the query and returns null, which UpdateAdapter reports as -1.
        if (isAttachedToActivity()) {
          cursor = getAccount().getNoteProvider()
              .query(uri, SavedSearchColumns.COLUMNS, null, null, null);
        }
      }
    } catch (Exception ex) {
      LOG.e("initSearch()::ex", ex);

    }
    return cursor;

  }

  /**
   * Reacts only to the suggestions-received broadcast and reruns the search when the broadcast's
   * query equals the current text; it returns false on every path.
   */
  @Override
  public boolean handleSyncEvent(Context context, Intent intent) {

    if (verboseLogging) {
      LOG.d("handleSyncEvent()::start:: action=" + intent.getAction(), null);
    }

    if (!isAttachedToActivity()) {
      return false;
    }

    if ("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED".equals(intent.getAction())) {
      if (searchActivity != null) {
        String filterText = intent.getStringExtra("SEARCH_QUERY");
        String searchString = searchActivity.getSearchText();

        // A mismatch means the broadcast belongs to older text, so it is logged and ignored.
        if (!filterText.equals(searchString)) {
          DiagnosticsReport.logWithDetail(LOG, "handleSyncEvent()::String Mismatch",
          "::searchString=" + searchString + "::filterText=" + filterText);
        } else {
          applySearchText(searchString);
        }
      }

    }
    return false;
  }

  /**
   * true resets to the local type 4, hides the refine header and reloads recent and saved
   * searches; false copies the filter state from the activity and shows the refine header,
   * building it first if it does not exist yet.
   */
  public void syncSearchState(boolean clearSearch) {
    if (clearSearch) {
      filterValue = null;
      searchType = 4;
      setRefineContainerVisible(false);
      showLoadingProgress(true);
      loadTask.executeTask(null);
    } else {
      searchScope = searchActivity.getFilterScope();
      filterValue = searchActivity.getFilterValue();
      searchType = searchActivity.getSearchType();

      if (headerPaddingView != null) {
        // The padding header is added by loadTask for the recent/saved list and is not wanted
        // above filtered results.
        listView.removeHeaderView(headerPaddingView);
      }

      if (refineContainer == null) {
        addRefineSearchHeader();
      }
      setRefineContainerVisible(true);
    }
  }

  /**
   * Builds the education card for premium users and the upsell card otherwise; if building the
   * card throws, it logs and returns without hiding the embedded panel.
   */
  protected void addSearchInsideAttachmentsHeader() {
    try {
      if (isPremium) {
        new CustomCard(mActivity, getAccount(), Cards.CardType.SEARCH_ATTACHMENTS_EDUCATION);
      } else {
        new CustomCard(mActivity, getAccount(), Cards.CardType.SEARCH_ATTACHMENTS_UPSELL);
      }
    } catch (Exception e) {
      LOG.e("resultCount - exception creating card: ", e);
      return;
    }
    CardManager.getInstance();
    if (verboseLogging) {
      LOG.d("addSearchInsideAttachmentsListViewHeader - already showed the header upsell; aborting!", null);
    }
    if (emptyAdapterView != null && emptyAdapterView.getVisibility() == View.VISIBLE) {
      hideEmbeddedUpsell();     //if this is being shown, make sure it's hidden
    }
  }

  /**
   * Needs emptyAdapterView, so it must not be called before onCreateView finds the views.
   */
  protected void hideEmbeddedUpsell() {
    if (emptyAdapterView.getVisibility() == View.VISIBLE) {
      emptyAdapterView.setVisibility(View.GONE);
      upsellImage.setVisibility(View.GONE);
    }
  }
  /**
   * The search feature is highlighted only when the account info reports non-premium, which is
   * checked apart from the isPremium field.
   */
  protected void openPremiumTier(String referralCode) {
    String highlightedFeature = "SEARCH";
    Intent intent = TierCarouselActivity.createIntent(getAccount(), mActivity, true, ServiceLevel.PRO, referralCode);

    boolean userPremium = getAccount().info().isPremium();
    if (!userPremium) {
      TierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightedFeature);
    }
    startActivity(intent);
  }


  /** The bar over the list while suggestions or results load. */
  protected void showLoadingProgress(boolean show) {
    // The null check lets this be called before onCreateView has found the bar.
    if (loadingProgress != null) {
      loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Empty text reaches updateSearchResults and is ignored there.
   */
  public void applySearchText(CharSequence searchString) {
    String filterText = searchString.toString();
    updateSearchResults(filterText);
  }

  /**
   * Reads a counter under a key chosen by isPremium and goes on when it is zero or more; it then
   * fills and shows the panel, wires its two taps and writes 0 back under the same key.
   */
  protected void showEmbeddedUpsell() {
    final String counterKey = isPremium ? "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX" : "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX";
    int count = AppPreferences.getInt(counterKey, 0);
    boolean shouldShowEmptyUpsell = count >= 0;

    if (!shouldShowEmptyUpsell) {
      if (verboseLogging) {
        LOG.d("showEmbeddedSearchInsideAttachmentsUpsell - shouldShowEmptyUpsell returned false; aborting!", null);
      }
      return;
    }
    // isTruebobo selects the _yxbj strings and, for non-premium taps, the AiPack paywall in place
    // of the tier screen.
    final boolean isTruebobo = com.evernote.util.EditionHelper.isChinaEdition();
      if (isPremium) {
        trackUpsellEvent("saw_message", "perm_docsearch_emptystate_searchInput", true);
        upsellBodyText.setText(isTruebobo ? R.string.search_education_body_yxbj : R.string.search_education_body);
      } else {
        trackUpsellEvent("saw_upsell", "perm_docsearch_emptystate_searchInput", true);
        upsellBodyText.setText(isTruebobo ? R.string.search_premium_upsell_body_yxbj : R.string.search_premium_upsell_body);
      }
      emptyAdapterView.setVisibility(View.VISIBLE);
      // The image is shown only on tablets or in portrait; onConfigurationChanged changes this
      // when the device rotates.
      if (DeviceUtils.isTablet() || OrientationUtils.isPortrait(mActivity)) {
        upsellImage.setVisibility(View.VISIBLE);
      }
      String discountInfo = PaywallConfig.getText("paywall_discount_doc_search");
      String text = learnMoreText.getText().toString();
      // A configured discount text replaces the label; otherwise the current label stays.
      learnMoreText.setText(TextUtils.isEmpty(discountInfo) ? text : discountInfo);
      learnMoreText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (verboseLogging) {
            LOG.d("showEmbeddedSearchInsideAttachmentsUpsell/onClick - learn more clicked", null);
          }
          String referralCode = PaywallConfig.getCode("paywall_discount_doc_search");
          if (isPremium) {
            trackUpsellEvent("accepted_message", "perm_docsearch_emptystate_searchInput", true);
            // With no configured referral code, the tracking label is passed as the referral code.
            openPremiumTier(TextUtils.isEmpty(referralCode) ?
                "perm_docsearch_emptystate_searchInput" : referralCode);
          } else {
            if (isTruebobo) {
              AiPackPayWallController.INSTANCE.showDeepSearchUpsell(getHostActivity(), getChildFragmentManager(),
                  "perm_docsearch_emptystate_searchInput");
            } else {
              openPremiumTier(TextUtils.isEmpty(referralCode) ?
                  "perm_docsearch_emptystate_searchInput" : referralCode);
            }
            trackUpsellEvent("accepted_upsell", "perm_docsearch_emptystate_searchInput", true);
          }
        }
      });
      // Dismissing hides the panel and its button and sets upsellDismissed, which countListener
      // checks before showing the panel again.
      emptyKnowText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (emptyAdapterView != null && emptyAdapterView.getVisibility() == View.VISIBLE) {
            emptyAdapterView.setVisibility(View.GONE);
            upsellImage.setVisibility(View.GONE);
            upsellDismissed = true;
            emptyKnowText.setVisibility(View.GONE);
          }
        }
      });
      AppPreferences.putInt(isPremium ? "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX"
          : "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX", 0);
  }

  /**
   * The user type is a fixed premium label or the account's upgrade key; the flag picks a custom
   * or a standard analytics event.
   */
  protected void trackUpsellEvent(String action, String trackingLabel, boolean hasCustomAnalytics){

    String userType = isPremium ? "message_premium" : getAccount().info().getUpgradeKey();
    if (hasCustomAnalytics) {
      com.evernote.client.tracker.AnalyticsTracker.trackCustomEvent(userType, action, trackingLabel);
    } else {
      AnalyticsTracker.trackStandardEvent(userType, action, trackingLabel, null);
    }
  }

  /**
   * Null or empty text is ignored. Otherwise each call hides the panel and starts a new task; a
   * task whose text is already stale returns -2 and leaves the list as it is.
   */
  public void updateSearchResults(String arg) {
    if (!TextUtils.isEmpty(arg)) {
      hideEmbeddedUpsell();     //if this is being shown, make sure it's hidden
      (new UpdateAdapter()).execute(arg);
    }
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
  }

  /**
   * Keeps the rule from showEmbeddedUpsell: while the panel shows, a phone in landscape hides the
   * image and any other layout shows it.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    layoutHelper.onConfigurationChanged();

    //check to see if we're currently showing the upsell, and if this is a phone & landscape ==> hide the image
    boolean shouldHideUpsellImage = emptyAdapterView.getVisibility() == View.VISIBLE && (emptyAdapterView != null && upsellImage != null) && OrientationUtils.isLandscape(mActivity) && !DeviceUtils.isTablet();
    boolean shouldShowUpsellImage = emptyAdapterView.getVisibility() == View.VISIBLE && (emptyAdapterView != null && upsellImage != null);

    if (shouldHideUpsellImage) {
      upsellImage.setVisibility(View.GONE);
    } else {
      if (shouldShowUpsellImage) {
        upsellImage.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Order matters: the activity link and the views must be set before the search field listeners,
   * the refine header or the first load can use them.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {
    // Paired with unregister in onDestroyView; it delivers rxMainTabClickSearch.
    RxBus.getInstance().register(this);

    searchActivity = (SearchActivity) mActivity;
    // Lets the activity reach this fragment; queries and handlers here also read the activity's
    // state through searchActivity.
    searchActivity.listFragment = this;
    String linkedGuid = null;
    // Saved state takes priority, so after recreation the arguments and intent extras are not read
    // again.
    if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
      LOG.d("SavedInstanceState is not empty!", null);
      isLinked = savedInstanceState.getBoolean("SI_IS_LINKED");
      searchType = savedInstanceState.getInt("SearchType");
      LOG.d("SEARCH_TYPE set to :" + searchType, null);

    } else {
      Intent intent = mActivity.getIntent();
      Bundle extras = intent.getExtras();

      if (getArguments() != null) {
        searchType = getArguments().getInt("SearchType", 4);
      }

      if (extras != null) {
        LOG.i("Extra is not null", null);
        linkedGuid = extras.getString("LINKED_NB");
        if (!TextUtils.isEmpty(linkedGuid)) {
          isLinked = true;
        }
      }
    }

    // The local type starts with empty activity text, which the search field then shows.
    if (searchType == 4) {
      searchActivity.setSearchText("");
    }
    LOG.d("mIsLinked: " + isLinked, null);

    scopeUri = ProviderUris.BusinessFilter.contentUri;

    if (isLinked) {
      defaultUri = ProviderUris.SearchFilters.linkedSearchFilterUri;
    } else {
      defaultUri = ProviderUris.SearchFilters.searchFilterUri;
    }

    rootView = inflater.inflate(R.layout.search_list_fragment, container, false);
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    setToolbar(toolbar);

    listView = (ListView) rootView.findViewById(R.id.note_list_listview);
    emptyAdapterView = rootView.findViewById(R.id.empty_adapter_view);
    loadingProgress = rootView.findViewById(R.id.search_loading_progress);
    upsellImage = (ImageView) rootView.findViewById(R.id.search_upsell_vd);
    learnMoreText = (TextView) rootView.findViewById(R.id.learn_more_search_attachments_text_view);
    upsellBodyText = (TextView) rootView.findViewById(R.id.search_attachments_upsell_body_text_view);
    emptyKnowText = (TextView) rootView.findViewById(R.id.search_history_empty_know);


    // The typed text suggests searches as it changes and, sent from the keyboard, opens the notes
    // that it finds.
    TextView searchField = (TextView) rootView.findViewById(R.id.search);
    // The text is set before the watcher is added, so setting it does not start a search.
    searchField.setText(searchActivity.getSearchText());
    searchField.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable text) {
        searchActivity.setSearchText(text.toString());
        // Empty text resets to the recent/saved list. Any other text keeps the filter state and
        // applySearchText then queries for it.
        syncSearchState(text.length() == 0);
        applySearchText(text);
      }
    });
    searchField.setOnEditorActionListener((field, actionId, event) -> {
      // A hardware Enter reports its key down and up: the search runs once.
      if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
        handleTagOrNotebookSearch(this, field.getText().toString(), new Bundle());
      }
      return true;
    });

    // The header needs listView, so it is added only after the views are found.
    addRefineSearchHeader();
    listView.setOnItemClickListener(new SearchItemClickListener(this, linkedGuid));


    // Must be set before loadTask's results reach countListener, which reads isPremium.
    isPremium = AiPackPayWallController.INSTANCE.shouldShowUpsell();
    if (getAccount().info().isUpsellHidden()) {
      learnMoreText.setVisibility(View.GONE);
    }

    // Type 4 loads recent and saved searches; types 2, 3 and 5 query with the current text, and
    // type 5 first copies the scope and filter.
    switch (searchType) {
      case 4:
        showLoadingProgress(true);
        loadTask.executeTask(null);
        break;
      case 2:
      case 3:
        updateSearchResults(searchActivity.getSearchText());
        break;
      case 5:

        searchScope = searchActivity.getFilterScope();
        filterValue = searchActivity.getFilterValue();
        updateSearchResults(searchActivity.getSearchText());
        break;
    }


    // Created last; onConfigurationChanged, onGlobalLayout and onResume call it and assume it
    // exists.
    layoutHelper = new ListLayoutHelper(mActivity, listView);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    return rootView;
  }

  /**
   * Started by onCreateView, syncSearchState(true) and the RxBus handler. The worker thread fills
   * both cursor fields and the padding view; onPostExecute, while attached, puts them into a new
   * two-section adapter.
   */
  private final GenericAsyncTask<Void> loadTask = new GenericAsyncTask<>(new BackgroundTaskCallback<Void>() {
    @Override
    public void onPreExecute() {
    }

    @Override
    public Void doInBackground() throws Exception {
      recentSearchCursor = getAccount().getNoteProvider()
          .query(searchActivity.isBusinessSearch()
              ? ProviderUris.RecentSearchUris.businessRecentSearchUri
              : ProviderUris.RecentSearchUris.recentSearchUri,
              SavedSearchColumns.COLUMNS, null, null, null);
      // Get the saved searches
      boolean inBusinessMode = searchActivity.isBusinessSearch();

      // Business saved searches come from the shared URI, filtered to rows where is_business is 1.
      if (inBusinessMode) {
        savedSearchCursor = getAccount().getNoteProvider()
            .query(ProviderUris.SavedSearchUris.savedSearchUri,
                MaterialSyncer.SavedSearchProjection.COLUMNS, "is_business =?", new String[]{
                    "1"
                }, null);
      } else {
        savedSearchCursor = getAccount().getNoteProvider()
            .query(ProviderUris.SavedSearchUris.personalSavedSearchUri,
                MaterialSyncer.SavedSearchProjection.COLUMNS, null, null, null);
      }

      // Inflated once, using the application context, and reused on later loads.
      if (headerPaddingView == null) {
        headerPaddingView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.search_list_fragment_list_header_padding, null);
      }

      return null;
    }

    @Override
    public void onPostExecute(Exception ex, Void result) {
      if (isAttachedToActivity()) {
        // A new adapter replaces any "DynamicSearch" adapter, so typed results disappear after a
        // reload.
        adapter = new ListAdapter(mActivity);

        MaterialSyncer searchResultAdapter = new MaterialSyncer(mActivity, recentSearchCursor,
            MaterialSyncer.ItemType.SIMPLE_LIST_ITEM,
            mActivity.getString(R.string.recent_search_header), 2);
        adapter.addSection(1, "RecentSearch", searchResultAdapter);

        searchResultAdapter = new MaterialSyncer(mActivity, savedSearchCursor,
        MaterialSyncer.ItemType.SIMPLE_LIST_ITEM,
            mActivity.getString(R.string.saved_search_header),
            1);


        adapter.addSection(2, "SavedSearch", searchResultAdapter);
        adapter.setCountListener(countListener);

        if (headerPaddingView != null) {
          // Removing before adding keeps repeated loads from stacking the padding header.
          listView.removeHeaderView(headerPaddingView);
          listView.addHeaderView(headerPaddingView);
        }

        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        showLoadingProgress(false);
      }
    }
  });



  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregisters here, matching the register call in onCreateView.
    RxBus.getInstance().unregister(this);
    try {
      // Each cursor is closed only if still open and the field is cleared; errors during cleanup
      // are logged, not thrown.
      if (recentSearchCursor != null && !recentSearchCursor.isClosed()) {
        recentSearchCursor.close();
        recentSearchCursor = null;
      }
      if (savedSearchCursor != null && !savedSearchCursor.isClosed()) {
        savedSearchCursor.close();
        savedSearchCursor = null;
      }
      if (dynamicSearchAdapter != null) {
        listView.smoothScrollBy(0, 0);

        dynamicSearchAdapter.release();

      }
    } catch (Exception ex) {
      LOG.e("Error destroying view", ex);
    }
    // Removes the listener added in onCreateView so onGlobalLayout stops firing for this view
    // tree.
    if (rootView != null && rootView.getViewTreeObserver() != null) {
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  }

  @Override
  public void onGlobalLayout() {
    layoutHelper.onGlobalLayout();
  }

  @NonNull
  @Override
  protected String getFragmentName() {
    return SearchListFragment.class.getSimpleName();
  }

  @Override
  public int getDialogId() {
    return 0;
  }


  @Override
  public void onResume() {
    super.onResume();

    layoutHelper.onResume();

    // For non-local types the filter summary is rebuilt in the refine header and the search is
    // rerun with the current text.
    if (searchType != 4) {
      // To set the filter summary again!
      LOG.d("Trying to set the filter summary!", null);
      OrderInfo orderInfo = searchActivity.getFilterSummary();
      if (refineContainer != null && orderInfo != null) {

        LOG.d("Label: " + orderInfo.getFilter().getQueryText(mActivity), null);
        LinearLayout filterSummary = (LinearLayout) refineContainer.findViewById(R.id.filter_summary);
        if (filterSummary != null) {
          filterSummary.removeAllViews();
          filterSummary.addView(orderInfo.createView(mActivity));
          filterSummary.setVisibility(View.VISIBLE);
        }
      }

      updateSearchResults(searchActivity.getSearchText());
    }


    searchActivity.refreshToolbar();
    LOG.d("mSearchType: " + searchType, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    LOG.d("Saving the Search Type: " + searchType, null);
    // Read back in onCreateView, where saved state takes priority over arguments and extras.
    outState.putInt("SearchType", searchType);
    outState.putBoolean("SI_IS_LINKED", isLinked);
    super.onSaveInstanceState(outState);
  }

  @RxBusSubscribe
  @Keep
  public void rxMainTabClickSearch(MainRxBean rxBean) {
    // Only a bean with code 3 reloads the recent and saved searches.
    if (rxBean != null && rxBean.getCode() == 3) {
      loadTask.executeTask(null);
    }
  }

  @Override
  public void registerSyncActions(@NonNull IntentFilter intentFilter) {
    // Subscribes to the action that handleSyncEvent checks.
    intentFilter.addAction("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
  }

}
