package com.evernote.sharing.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.obnevio.lightnote.R;

import java.util.HashMap;
import java.util.List;

import app.presenter.PresenterHolder;
import component.ComponentRegistry;
import mvp.ProfileView;

/**
 * A page of the collaboration-space sharing screen, for the note named in its arguments (the
 * extras of the sharing screen's intent). Privileges are SharePrivilege ordinals: 0 view, 1 edit,
 * 2 edit and invite; 3 removes a contact. The picker lists them from the highest down, as the
 * edit_privilege_title rows do.
 */
public abstract class ProfileBaseFragment extends TiEvernoteFragment<PresenterHolder<ProfileView>, ProfileView>
        implements ProfileView, SharingHost {

    /** The value that removes a contact from the selection. */
    static final int PRIVILEGE_REMOVE = 3;

    /** Spacing of the list's first timestamp row. */
    public static class ViewConfig {
        public int paddingTop;
    }

    /** The privilege picked for each contact row, by position. */
    public static class SelectionState {
        public final HashMap<Integer, Integer> selections = new HashMap<>();
    }

    protected String noteGuid;
    protected String noteTitle;
    protected String notebookGuid;
    protected String sharedGuid;
    /** Whether the note is kept in a linked notebook. */
    protected boolean linkedNotebookGuid;
    /** Whether the note belongs to a business. */
    protected boolean tagClickListener;
    protected PluralFormatter pluralsFormatter;
    protected SelectionState selectionState = new SelectionState();
    protected ViewConfig firstTimestampPaddingTop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        pluralsFormatter = ComponentRegistry.INSTANCE.get(this, PluralFormatterProvider.class).getPluralFormatter();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        noteGuid = args.getString("EXTRA_NOTE_GUID");
        noteTitle = args.getString("EXTRA_TITLE");
        notebookGuid = args.getString("EXTRA_NOTEBOOK_GUID");
        sharedGuid = args.getString("EXTRA_ATTACHMENT_GUID", notebookGuid);
        linkedNotebookGuid = args.getBoolean("EXTRA_IS_LINKED");
        tagClickListener = args.getBoolean("EXTRA_IS_BUSINESS");
        super.onCreate(savedInstanceState);
    }

    public FragmentActivity requireFragmentActivity() {
        return requireActivity();
    }

    protected void showToolbar(Toolbar toolbar) {
        setToolbar(toolbar);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /** Back on this page; by default it leaves the page. */
    public void handleBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void hideProgress() {
        betterRemoveAllDialogs();
    }

    /** Keeps the privilege picked for the contact at the position. */
    public void setItemPrivilege(int position, int privilege) {
        selectionState.selections.put(position, privilege);
    }

    /** The share-link settings were put back; pages that show them listen again. */
    public void onShareLinkSettingReset() {
    }

    /**
     * Binds a contact row's privilege: the row's privilege title, or none (and its add icon) when
     * the privilege is negative. A click on an enabled title picks another privilege, or removes
     * the contact where removable.
     */
    protected void bindPermissionDropdown(ProfileBaseViewHolder holder, final int position, boolean recent,
                                          boolean enabled, int privilege, boolean owner, boolean removable) {
        final String[] titles = getResources().getStringArray(R.array.edit_privilege_title);
        boolean shown = privilege >= 0 && privilege < titles.length && !owner;
        View dropdown = holder.permissionDropdown;
        dropdown.setVisibility(shown ? View.VISIBLE : View.GONE);
        setHolderChecked(holder, shown);
        if (dropdown instanceof TextView && shown) {
            ((TextView) dropdown).setText(titles[titles.length - 1 - privilege]);
        }
        dropdown.setEnabled(enabled);
        dropdown.setOnClickListener(!enabled ? null : v -> {
            PopupMenu menu = new PopupMenu(requireFragmentActivity(), v);
            for (int i = 0; i < titles.length; i++) {
                menu.getMenu().add(0, titles.length - 1 - i, i, titles[i]);
            }
            if (removable) {
                menu.getMenu().add(0, PRIVILEGE_REMOVE, titles.length, R.string.remove);
            }
            menu.setOnMenuItemClickListener(item -> {
                onRecentItemSelected(position, item.getItemId(), holder, recent, owner, removable);
                refreshViews();
                return true;
            });
            menu.show();
        });
    }

    /**
     * Binds a member's privilege picker (the edit_privilege_title rows) at the member's row index;
     * another pick goes to updatePrivilege. Only the owner's row shows no picker.
     */
    protected void bindPrivilegeRow(ProfileBaseViewHolder holder, final int position, boolean recent, boolean enabled,
                                    final int index, boolean owner, boolean viewerIsOwner) {
        Spinner spinner = holder.permissionSpinner;
        if (spinner.getAdapter() == null) {
            spinner.setAdapter(new ArrayAdapter<>(requireFragmentActivity(), android.R.layout.simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.edit_privilege_title)));
        }
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(Math.max(index, 0), false);
        spinner.setEnabled(enabled);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int picked, long id) {
                if (picked != index) {
                    updatePrivilege(position, picked);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The member at the position was given the privilege of picker row index. */
    public void updatePrivilege(int position, int index) {
    }

    /** The members of the note were loaded. */
    public void onMembersLoaded(List<NewSharingPresenter.SharingItem> members) {
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        updateMenu(menu);
    }

    /** Shows the page's items of the sharing screen's menu. */
    public void updateMenu(Menu menu) {
    }

    /** Shows the row as picked (its privilege) or not (its add icon). */
    public void setHolderChecked(ProfileBaseViewHolder holder, boolean checked) {
        View addIcon = holder.itemView.findViewById(R.id.profile_add_icon);
        if (addIcon != null) {
            addIcon.setVisibility(checked ? View.GONE : View.VISIBLE);
        }
    }

    /** A privilege was picked for the contact at the position. */
    public void onRecentItemSelected(int position, int privilege, ProfileBaseViewHolder holder, boolean recent,
                                     boolean owner, boolean removable) {
        setItemPrivilege(position, privilege);
    }

    /** Shows the selection again: the menu's share item and the page's lists. */
    public void refreshViews() {
        refreshOptionsMenu();
        refreshLists(getView());
    }

    private static void refreshLists(@Nullable View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            ((RecyclerView) view).getAdapter().notifyDataSetChanged();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                refreshLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
