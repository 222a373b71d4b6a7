/*
 * Lists search filter rows (notebook, tags, dates, place, attachments, to-do), lets the user edit
 * each one in a RefineSearchDialogFragment, and shows a result count in the list header. The
 * current selections live in this fragment's fields. onCreate loads them from the attaching
 * activity through SearchParamsStore, dialogs write them back through setFilterValue, and Apply or
 * Clear pass them to the host with saveParams. Each change starts an UpdateEntityHelper task. That
 * task builds a query, counts matches through a NoteFilter and a NoteListCache off the main
 * thread, and writes the count into resultCountView, which the adapter captures when it binds the
 * first row. A single arguments Bundle carries the fragment's own inputs and is also reused as the
 * argument Bundle of every dialog.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import component.ComponentRegistry;
import app.log.AppLogger;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.messages.PermissionExplanationActivity.ExplanationType;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.search.dialogs.RefineSearchDialogFragment;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ActivityHelper;
import com.evernote.util.ViewUtil;
import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

public class RefineSearchFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final AppLogger LOG = AppLogger.getLogger(RefineSearchFragment.class);

    /**
     * Each constant pairs the single-letter code of a TypedSearchQuery.QueryType with the string
     * resource used as its row title. The order shown on screen is not the declaration order;
     * onCreateView builds it.
     */
    public enum SearchFilterType {
        SEARCH_NOTEBOOKS(TypedSearchQuery.QueryType.NOTEBOOK.getLetter(), R.string.notebooks),
        SEARCH_TAGS(TypedSearchQuery.QueryType.TAG.getLetter(), R.string.tags),
        SEARCH_DATES(TypedSearchQuery.QueryType.DATE.getLetter(), R.string.dates),
        SEARCH_PLACES(TypedSearchQuery.QueryType.LOCATION.getLetter(), R.string.near_here),
        SEARCH_ATTACHMENTS(TypedSearchQuery.QueryType.ATTACHMENT.getLetter(), R.string.attachments),
        SEARCH_TODO(TypedSearchQuery.QueryType.TODO.getLetter(), R.string.to_do);

        private int mTitleResId;
        private String mIcon;

        /**
         * Constructor for {@link RefineSearchFragment.SearchFilterType}
         * @param icon the query letter for this filter
         * @param titleResId the string resource id for a title
         */
        SearchFilterType(String icon, int titleResId) {
            this.mIcon = icon;
            this.mTitleResId = titleResId;
        }

        /**
         * Returns the query-type letter given to the constant, not a drawable; the adapter picks
         * row icons itself.
         */
        public String getIcon() {
            return this.mIcon;
        }

        /**
         * Get the title id for this search filter
         * @return the string resource id of the title
         */
        public int getTitleResId() {
            return mTitleResId;
        }
    }


    /**
     * Rows shown by the adapter, in display order. The list is rebuilt in each onCreateView, so
     * the notebook or tag row may be absent, depending on the activity's filter scope.
     */
    protected ArrayList<SearchFilterType> filterTypes;

    protected RefineFilterAdapter filterAdapter;

    protected ListView listView;

    /** For displaying the number of matches */
    protected TextView resultCountView;

    /**
     * Receives the configuration, layout and resume callbacks forwarded by this fragment. It is
     * created in onCreateView, after the list has its adapter.
     */
    private ListLayoutHelper listLayoutHelper;

    /**
     * The attaching activity, cast to SearchActivity in onCreateView. UpdateEntityHelper uses it
     * to build the query and to get the account and the selected notebook.
     */
    public SearchActivity activity;
    /**
     * Current filter selections, where null means nothing is chosen. They start from host.getParam
     * in onCreate, are replaced by setFilterValue, and are emptied by Clear.
     */
    ArrayList<String> tags;
    protected SearchActivity.NotebookParam notebookParam;
    ArrayList<String> attachments;

    ArrayList<String> todoFilters;
    ArrayList<SearchActivity.DateParam> dateParams;
    protected SearchActivity.LocationParam locationParam;
    /**
     * The same object as getArguments(), or a new empty Bundle when none was passed. It is also
     * handed to every filter dialog, so keys written for one dialog stay in it until Clear empties
     * it.
     */
    protected Bundle arguments;
    /**
     * Set in onResume from SORT_CRITERIA, before the count task is started there; the task passes
     * it to NoteListCache and to analytics.
     */
    protected @NonNull
    NoteListCache.SortOrder sortOrder;
    protected String searchQuery;
    private PluralFormatter pluralsFormatter;
    /**
     * FILTER_BY from the arguments, 0 when the key is absent. The count task may swap it for
     * another code; the stored value itself is left unchanged.
     */
    protected int filterBy;
    /**
     * When true, UpdateEntityHelper skips the query and returns -1, so the header shows the
     * refine-search label instead of a number.
     */
    protected boolean isFromSearchList;
    private View rootView;
    private View applyButton;
    private View clearButton;
    /**
     * The attaching activity, cast in onAttach; it is both the source and the sink of the filter
     * values.
     */
    private com.evernote.ui.search.SearchParamsStore host;

    /**
     * Appends ", " after each name, then trims the last two characters. For example, [a, b] builds
     * "a, b, " and returns "a, b". Null or empty input returns null, which the adapter treats as
     * no subtitle.
     */
    protected String formatNames(ArrayList<String> names) {
        StringBuilder formattedNames = null;

        if (names != null && names.size() != 0) {
            formattedNames = new StringBuilder();
            for (String name : names) {
                formattedNames.append(name).append(", ");
            }
        }

        // cut out last ', ' and space
        return (formattedNames != null) ? formattedNames.substring(0, formattedNames.length() - 2) : null;
    }

    /** On item click, open up the corresponding dialog to search with */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The item is read through the ListView's adapter rather than filterTypes, because the
            // footer added in onCreateView sits after the filter rows. The instanceof check
            // ignores anything that is not a filter type.
            Object object = listView.getAdapter().getItem(position);
            if (object instanceof SearchFilterType) {
                showFilterDialog((SearchFilterType) object);
            }
        }
    };


    /** On button click, handle filter clear or apply */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            // Apply stores the values in the host before it starts the recount, pops this screen
            // and notifies the activity. That way onFiltersApplied can read the saved values.
            if (id == R.id.btn_apply_filter) {
                saveSearchParams();
                new UpdateEntityHelper().execute(true);
                getFragmentManager().popBackStack();
                activity.onFiltersApplied();

            } else if (id == R.id.btn_clear) {
                // Clear all the saved entities for search
                notebookParam = null;
                // The lists are emptied in place rather than set to null, so saveSearchParams then
                // hands the host empty lists, while the notebook and location become null.
                if (tags != null) {
                    tags.clear();
                }
                if (attachments != null) {
                    attachments.clear();
                }
                if (todoFilters != null) {
                    todoFilters.clear();
                }
                if (dateParams != null) {
                    dateParams.clear();
                }
                locationParam = null;

                // Notify the adapter to make changes
                if (filterAdapter != null) {
                    filterAdapter.notifyDataSetChanged();
                }

                // Reset dialog arguments
                arguments.clear();
                // Update the search string and entity to search
                saveSearchParams();
                // Passing true makes the task rebuild searchQuery from the now empty filters
                // before counting, instead of reusing the old query.
                new UpdateEntityHelper().execute(true);
            }
        }
    };

    /** Opens up a Dialog based on the search type selected */
    protected void showFilterDialog(SearchFilterType filterType) {
        // Each case writes the current selection for one filter into the shared Bundle, picks a
        // LIST_TYPE code and picks a fragment tag. The codes match those that setFilterValue maps
        // back to fields: 0 tags, 1 notebook, 2 place, 3 dates, 4 to-do, 6 attachments. Empty
        // selections are written as explicit nulls, so a value left by an earlier dialog is
        // overwritten.
        Bundle arguments = this.arguments;
        int listType;
        String tag;
        switch (filterType) {
            case SEARCH_TAGS:
                listType = 0;
                tag = "DIALOG_TAGS";
                if (tags != null) {
                    arguments.putStringArrayList("SELECTED_STRING_LIST", tags);
                } else {
                    arguments.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                break;
            case SEARCH_NOTEBOOKS:
                listType = 1;
                tag = "DIALOG_NOTEBOOKS";
                if (notebookParam != null) {
                    arguments.putString("NOTEBOOK_GUID", notebookParam.notebookGuid);
                    arguments.putString("NOTEBOOK_NAME", notebookParam.notebookName);
                } else {
                    arguments.putString("NOTEBOOK_GUID", null);
                    arguments.putString("NOTEBOOK_NAME", null);
                }
                break;
            case SEARCH_ATTACHMENTS:
                listType = 6;
                tag = "DIALOG_ATTACHMENTS";
                if (attachments != null) {
                    arguments.putStringArrayList("SELECTED_STRING_LIST", attachments);
                } else {
                    arguments.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                break;
            case SEARCH_TODO:
                listType = 4;
                tag = "DIALOG_TODO";
                if (todoFilters != null) {
                    arguments.putStringArrayList("SELECTED_STRING_LIST", todoFilters);
                } else {
                    arguments.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                break;
            case SEARCH_DATES:
                listType = 3;
                tag = "DIALOG_DATES";
                if (dateParams != null) {
                    // Dates are passed as two parallel lists, titles under DATE_SPINNER and values
                    // under DATE_VALUE, matched by index.
                    Iterator<SearchActivity.DateParam> dateIterator = dateParams.iterator();
                    SearchActivity.DateParam param;
                    ArrayList<String> titles = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    while (dateIterator.hasNext()) {
                        param = dateIterator.next();
                        titles.add(param.title);
                        values.add(param.value);
                    }
                    arguments.putStringArrayList("DATE_SPINNER", titles);
                    arguments.putStringArrayList("DATE_VALUE", values);
                } else {
                    arguments.putStringArrayList("DATE_SPINNER", null);
                    arguments.putStringArrayList("DATE_VALUE", null);
                }
                break;
            case SEARCH_PLACES:

                // Check for the location permission
                PermissionManager permissionManager = PermissionManager.getInstance();
                // Without location permission no dialog opens here. The outcome of the request
                // arrives in onRequestPermissionsResult, which calls this method again for places
                // on GRANTED.
                boolean isGPSPermsGranted = permissionManager.hasPermission(Permission.LOCATION);
                if (!isGPSPermsGranted) {
                    // Request the permission
                    PermissionManager.getInstance().requestPermission(Permission.LOCATION, mActivity);
                    return;
                }

                listType = 2;
                tag = "DIALOG_PLACES";

                if (locationParam != null) {
                    arguments.putDouble("LOCATION_LAT", locationParam.latitude);
                    arguments.putDouble("LOCATION_LON", locationParam.longitude);
                    // For places, the precision goes under the SELECTED_STRING_LIST key as a
                    // single String, not as a list.
                    arguments.putString("SELECTED_STRING_LIST", locationParam.precision);
                } else {
                    // With no location chosen, 0 is sent for both coordinates and the precision is
                    // null.
                    arguments.putDouble("LOCATION_LAT", 0D);
                    arguments.putDouble("LOCATION_LON", 0D);
                    arguments.putString("SELECTED_STRING_LIST", null);
                }
                break;
            default:
                // Should never happen
                String message = "Undefined filter type for search";
                // All six constants have a case above. A constant added without a case ends here:
                // it is logged and reported, and no dialog opens.
                LOG.logError(message, null);
                ErrorReporter.report(new IllegalArgumentException(message));
                return;
        }
        RefineSearchDialogFragment fragment = new RefineSearchDialogFragment();
        // Theme 0 keeps the style's default theme.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // LIST_TYPE is written on every call, so it replaces the code left in the reused Bundle by
        // the previous dialog.
        arguments.putInt("LIST_TYPE", listType);
        fragment.setArguments(arguments);
        // Each filter type shows its dialog under its own tag in the fragment manager.
        fragment.show(getFragmentManager(), tag);
    }

    /** Updates the Search results header to indicate the number of results */
    public void updateResultCount() {
        // Calls the count task with true, so the query is rebuilt from the current fields rather
        // than taken from SEARCH_QUERY.
        new UpdateEntityHelper().execute(true);
    }

    public void saveSearchParams() {
        // Passes all six current values to the host, nulls included.
        host.saveParams(notebookParam, tags, attachments, todoFilters, locationParam, dateParams);
    }

    public void setFilterValue(int mDialogType, Object value) {

        // mDialogType takes the LIST_TYPE codes used in showFilterDialog. A value of the wrong
        // class fails the cast with ClassCastException. An unknown code changes no field, but the
        // rows and the count are still refreshed.
        switch (mDialogType) {
            case 1:
                notebookParam = (SearchActivity.NotebookParam) value;
                break;
            case 0:
                tags = (ArrayList<String>) value;
                break;
            case 6:
                attachments = (ArrayList<String>) value;
                break;
            case 4:
                todoFilters = (ArrayList<String>) value;
                break;
            case 3:
                dateParams = (ArrayList<SearchActivity.DateParam>) value;
                break;
            case 2:
                locationParam = (SearchActivity.LocationParam) value;
                break;
        }


        // Rebinding the rows makes each subtitle show the new selection.
        if (filterAdapter != null) {
            // Notify entity change
            filterAdapter.notifyDataSetChanged();
        }

        // Search and update count
        new UpdateEntityHelper().execute(true);
    }

    @Override
    public void onBackPressed() {
        // Back only pops this fragment off the back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        switch (requestCode) {
            // Only RESULT_OK with a location explanation type reopens the places dialog, which
            // checks the permission again.
            case PermissionExplanationActivity.REQUEST_CODE:
                // The request code counts as handled even when data is null or the result is not
                // OK, so super never receives this code.
                handled = true;
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        ExplanationType explanationType = (ExplanationType) data.getSerializableExtra("EXTRA_EXPLANATION");
                        if (explanationType == ExplanationType.LOCATION_REFINE_SEARCH || explanationType == ExplanationType.LOCATION_REFINE_SEARCH_DENIED) {
                            showFilterDialog(SearchFilterType.SEARCH_PLACES);
                        }
                    }
                }
                break;
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, which reads from host. An activity that does not
        // implement SearchParamsStore fails here with ClassCastException.
        host = (SearchParamsStore) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listLayoutHelper.onConfigurationChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The formatter is fetched before super.onCreate. It is used only in onPostExecute, to
        // build the plural result text.
        PluralFormatterProvider provider = ComponentRegistry.INSTANCE.get(this, PluralFormatterProvider.class);
        pluralsFormatter = provider.getPluralFormatter();
        super.onCreate(savedInstanceState);
        // Each filter starts from the value the host stores for its type. The casts expect that
        // type or null.
        notebookParam = (SearchActivity.NotebookParam) host.getParam(SearchFilterType.SEARCH_NOTEBOOKS);
        tags = (ArrayList<String>) host.getParam(SearchFilterType.SEARCH_TAGS);
        attachments = (ArrayList<String>) host.getParam(SearchFilterType.SEARCH_ATTACHMENTS);
        todoFilters = (ArrayList<String>) host.getParam(SearchFilterType.SEARCH_TODO);
        dateParams = (ArrayList<SearchActivity.DateParam>) host.getParam(SearchFilterType.SEARCH_DATES);
        locationParam = (SearchActivity.LocationParam) host.getParam(SearchFilterType.SEARCH_PLACES);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inf, container, savedInstanceState);
        filterTypes = new ArrayList<>();
        activity = (SearchActivity) mActivity;

        // The row set depends on the scope: scope 1 drops notebooks, scope 2 drops tags, and any
        // other scope keeps all six. For example, scope 1 gives tags, dates, places, attachments,
        // to-do.
        if (activity.getFilterScope() != 1) {
            filterTypes.add(SearchFilterType.SEARCH_NOTEBOOKS);
        }

        if (activity.getFilterScope() != 2) {
            filterTypes.add(SearchFilterType.SEARCH_TAGS);
        }

        filterTypes.add(SearchFilterType.SEARCH_DATES);
        filterTypes.add(SearchFilterType.SEARCH_PLACES);
        filterTypes.add(SearchFilterType.SEARCH_ATTACHMENTS);
        filterTypes.add(SearchFilterType.SEARCH_TODO);

        rootView = inf.inflate(R.layout.advanced_search_layout, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        listView = (ListView) rootView.findViewById(R.id.adv_search_list);
        // IS_FROM_SEARCH_LIST_FRAGMENT is read here and again on every onResume.
        Bundle bundle = getArguments();

        if (bundle != null) {
            isFromSearchList = bundle.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false);
        } else {
            // Should never happen
            String message = "A bundle should have been passed into AdvancedSearchFragment";
            LOG.logError(message, null);
            ErrorReporter.report(new Exception(message));
            // An empty Bundle keeps arguments non-null, so onResume and the dialogs still work,
            // using default values.
            bundle = new Bundle();

        }

        arguments = bundle;

        filterAdapter = new RefineFilterAdapter(mActivity);
        // The footer is added before setAdapter and marked not selectable. It adds one extra row
        // after the filters that does not respond to clicks.
        View footerView = inf.inflate(R.layout.dummy_padding_list_footer, null);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(itemClickListener);

        clearButton = rootView.findViewById(R.id.btn_clear);
        applyButton = rootView.findViewById(R.id.btn_apply_filter);

        clearButton.setOnClickListener(buttonClickListener);
        applyButton.setOnClickListener(buttonClickListener);

        // refresh the toolbar menu
        activity.refreshToolbar();
        // The helper gets the list after its adapter and footer are set. The listener registered
        // next forwards every global layout pass to it through onGlobalLayout.
        listLayoutHelper = new ListLayoutHelper(mActivity, listView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout listener added in onCreateView, so a destroyed view stops calling
        // into listLayoutHelper.
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            int sdkInt = ViewUtil.SDK_INT;
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        listLayoutHelper.onGlobalLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // handleRequestResult turns the raw arrays into one result. GRANTED reopens the places
        // dialog. EXPLAIN and DENIED show an explanation screen, whose result comes back through
        // onActivityResult.
        PermissionManager.PermissionResult result = PermissionManager.getInstance()
                .handleRequestResult(Permission.LOCATION, permissions, grantResults);

        switch (result) {

            case GRANTED:
                showFilterDialog(SearchFilterType.SEARCH_PLACES);
                break;

            case EXPLAIN:
                // Explain the specific case
                PermissionExplanationActivity.showExplanation(RefineSearchFragment.this, ExplanationType.LOCATION_REFINE_SEARCH);
                break;

            case DENIED:
                // Explain a case when it's final denied
                PermissionExplanationActivity.showExplanation(RefineSearchFragment.this,
                        ExplanationType.LOCATION_REFINE_SEARCH_DENIED);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listLayoutHelper.onResume();
        // Each resume reloads the sort order, source flag, query and filter code from arguments.
        // It then recounts with false, so the stored SEARCH_QUERY is used as it is.
        if (arguments != null) {
            int mode = arguments.getInt("SORT_CRITERIA", -1);
            // A missing SORT_CRITERIA reads as -1, and BY_DATE_UPDATED_91 is passed as the
            // fallback order.
            sortOrder = NoteListCache.SortOrder.restoreFromId(mode, NoteListCache.SortOrder.BY_DATE_UPDATED_91);
            isFromSearchList = arguments.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false);
            this.searchQuery = arguments.getString("SEARCH_QUERY");
            this.filterBy = arguments.getInt("FILTER_BY");
            new UpdateEntityHelper().execute(false);
        }

        ActivityHelper.refresh(mActivity);
    }

    @Override
    protected String getFragmentName() {
        return "RefineSearchFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Counts results for the current filters off the main thread. Its single Boolean argument says
     * whether to rebuild searchQuery from the filter fields first. A result of -1 means there is
     * no count.
     */
    class UpdateEntityHelper extends AsyncTask<Boolean, Void, Integer> {

        protected Integer doInBackground(Boolean... params) {
            if (isFromSearchList) {
                return -1;
            }
            // A local copy, so the code swap below leaves filterBy unchanged; the original value
            // still goes to analytics.
            int useFilterBy = filterBy;

            if (params[0]) {
                searchQuery = activity.buildSearchQuery(true, true, notebookParam,
                        tags, attachments, todoFilters, dateParams, locationParam);
            }

            // Code 0 or 7 with a non-empty query becomes 9 for a local search, or 3 otherwise. For
            // example, filterBy 7 with a query on a non-local search uses 3.
            if ((useFilterBy == 0 || useFilterBy == 7) && !TextUtils.isEmpty(searchQuery)) {
                useFilterBy = activity.isLocalSearch() ? 9 : 3;
            }

            NoteFilter noteFilter = new NoteFilter(activity.getAccount());
            SearchActivity.NotebookParam selectedNotebook = activity.selectedNotebook;
            // Only business or linked notebooks restrict the filter to their guid
            if (selectedNotebook != null && (selectedNotebook.isBusiness || selectedNotebook.isLinked)) {
                noteFilter.setLinkedFilter(useFilterBy, searchQuery, selectedNotebook.notebookGuid);
            } else {
                noteFilter.setFilter(useFilterBy, searchQuery, false);
            }
            NoteListCache mNoteListCache = new NoteListCache(getAccount(), 0,
                    sortOrder, noteFilter, true);
            // The range is loaded before getCount is read. A count of -1 skips the analytics event
            // and is passed to onPostExecute as it is.
            mNoteListCache.loadRange(-1);
            int count = mNoteListCache.getCount();
            if (count != -1) {
                AnalyticsTracker.trackSearchCount(filterBy, sortOrder, count);
            }
            return Integer.valueOf(count);
        }

        /**
         * Runs on the main thread. If the first row has not been bound yet, resultCountView is
         * null and this result is dropped; the header waits for a later run.
         */
        protected void onPostExecute(Integer count) {

            if (resultCountView == null) {
                return;
            } else {
                resultCountView.setVisibility(View.VISIBLE);
            }

            if (count.intValue() == -1) {
                resultCountView.setText(mActivity.getResources().getString(R.string.redesign_search_refine));
            } else {
                // The count replaces the N placeholder in the plural string. For example, 3 gives
                // the text for three results.
                String resultText = pluralsFormatter.format(R.string.plural_num_results, "N", Integer.toString(count.intValue()));
                resultCountView.setText(resultText);
            }
        }
    }

    /** Display the results for the search (or "refine search") */
    public class RefineFilterAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RefineFilterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One row per entry in filterTypes. The ListView handles the footer, so it is not
            // counted here.
            return filterTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return filterTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There are three types: 0 for the first row, 1 for the last row and 2 for the rest.
            // For six rows, position 0 gives 0, position 5 gives 1, and positions 1 to 4 give 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (position == 0) {
                type = 0;
            } else {
                if (position == getCount() - 1) {
                    type = 1;
                } else {
                    type = 2;
                }
            }
            return type;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            // A recycled row is only passed back for the same view type, so a reused first row
            // already has the header layout.
            int type = getItemViewType(position);
            LayoutInflater inf;
            if (row == null) {
                inf = inflater;
                row = type == 0 ? inf.inflate(R.layout.advanced_search_list_header, parent, false) : inf.inflate(R.layout.advanced_search_list_item, parent, false);
            }

            // The first row uses the header layout but is still bound below as a filter row. That
            // layout therefore holds advanced_search_root and the icon, title and subtitle views
            // as well.
            if (type == 0) {
                TextView txtHeader = (TextView) row.findViewById(R.id.advanced_search_item_header);
                txtHeader.setText(mActivity.getResources().getString(R.string.refine_search));

                //Only header has count and will be updated later
                resultCountView = (TextView) row.findViewById(R.id.advanced_search_item_count);
            }

            if (type == 0) {
                getCount();
            }

            View rowRoot = row.findViewById(R.id.advanced_search_root);

            SearchFilterType filterType = filterTypes.get(position);
            String value = null;

            ImageView filterIcon;
            TextView filterTitle;
            TextView filterValue;
            filterIcon = (ImageView) rowRoot.findViewById(R.id.menu_image);
            filterTitle = (TextView) rowRoot.findViewById(R.id.menu_title);
            filterValue = (TextView) rowRoot.findViewById(R.id.menu_subtitle);

            // The notebook icon is the default; every other case replaces it.
            int iconId = R.drawable.ic_search_advanced_notebook;

            switch (filterType) {
                case SEARCH_NOTEBOOKS:
                    if (notebookParam != null) {
                        value = notebookParam.notebookName;
                    }
                    break;
                case SEARCH_TAGS:
                    value = formatNames(tags);
                    iconId = R.drawable.ic_search_advanced_tag;
                    break;
                case SEARCH_ATTACHMENTS:
                    value = formatNames(attachments);
                    iconId = R.drawable.ic_search_advanced_attachment;
                    break;
                case SEARCH_TODO:
                    value = formatNames(todoFilters);
                    iconId = R.drawable.ic_search_advanced_todo;
                    break;
                case SEARCH_PLACES:
                    if (locationParam != null) {
                        // The subtitle pairs a place text from NetworkUtils with a radius. The
                        // radius is the first run of digits in the precision string: any leading
                        // non-digits are skipped, so "abc12" gives 12.
                        Context context = mActivity.getApplicationContext();
                        String loc = NetworkUtils.getLocationString(context, locationParam.latitude,
                                locationParam.longitude);
                        int radius = new Scanner(locationParam.precision).useDelimiter("[^0-9]+").nextInt();
                        value = context.getResources().getString(R.string.location_parameter, radius, loc);
                    }
                    iconId = R.drawable.ic_search_advanced_place;
                    break;
                case SEARCH_DATES:
                    ArrayList<SearchActivity.DateParam> dates = RefineSearchFragment.this.dateParams;
                    if (dates != null) {
                        // Display texts are joined with ", " and the last separator is trimmed, as
                        // in formatNames. An empty list leaves value null.
                        StringBuilder formattedDates = null;
                        for (SearchActivity.DateParam param : dates) {
                            if (formattedDates == null) {
                                formattedDates = new StringBuilder();
                            }
                            formattedDates.append(param.getDisplayText()).append(", ");
                        }
                        // cut out last ', ' and space
                        if (formattedDates != null) {
                            value = formattedDates.substring(0, formattedDates.length() - 2);
                        }
                    }
                    iconId = R.drawable.ic_search_advanced_date;
                    break;
            }

            // A null value hides the subtitle, so an unset filter shows only its icon and title.
            if (value == null) {
                filterValue.setVisibility(View.GONE);
            } else {
                filterValue.setText(value);
                filterValue.setVisibility(View.VISIBLE);
            }

            filterIcon.setImageDrawable(getResources().getDrawable(iconId, null));
            filterTitle.setText(mActivity.getResources().getString(filterType.getTitleResId()));
            return row;
        }
    }

}
