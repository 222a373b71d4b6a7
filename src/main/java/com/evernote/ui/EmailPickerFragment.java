/*
 * Matches device contacts against what is typed. setInputView hooks a watcher whose trimmed text
 * goes to filter(). filter() queries the contacts provider on a background thread, then posts the
 * result through mHandler. There, a generation counter drops any result overtaken by a newer
 * filter, and the shared list, adapter, list visibility and listener are updated together. A tap
 * stores the result code and intent first and then tells the activity, which can read them through
 * the getters.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts whose name or email address holds what is typed in an input view. A tap on
 * one ends the picker: the activity hears ACTION_FRAGMENT_FINISHED and reads the chosen contact
 * from the result intent's EMAIL_CONTACT.
 */
public class EmailPickerFragment extends EvernoteFragment {

    /** Told each time the matching contacts change. */
    public interface ContactsListener {
        void onContactsUpdated();
    }

    /** A contact's name and one of its email addresses. */
    public static class EmailContact implements Parcelable {
        public final String name;
        public final String email;

        public EmailContact(String name, String email) {
            this.name = name;
            this.email = email;
        }

        @Override
        public String toString() {
            return name == null || name.equals(email) ? email : name + " <" + email + ">";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as name then email, which is the order createFromParcel reads them back in.
            dest.writeString(name);
            dest.writeString(email);
        }

        public static final Creator<EmailContact> CREATOR = new Creator<EmailContact>() {
            @Override
            public EmailContact createFromParcel(Parcel in) {
                return new EmailContact(in.readString(), in.readString());
            }

            @Override
            public EmailContact[] newArray(int size) {
                return new EmailContact[size];
            }
        };
    }

    /**
     * This is the adapter's backing list, so rows map to it by position. Only the posted block in
     * filter() changes it.
     */
    private final List<EmailContact> contacts = new ArrayList<>();
    private ArrayAdapter<EmailContact> adapter;
    private ListView listView;
    /**
     * Remembered so that a view created later in onCreateView starts with the last visibility set.
     */
    private int listVisibility = View.VISIBLE;
    @Nullable
    private ContactsListener contactsListener;
    /**
     * Stays canceled until pick() runs.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    @Nullable
    private Intent resultIntent;
    /**
     * Each filter() call increments this. If typing "a" then "an" starts generations 1 and 2, a
     * late result for 1 is ignored.
     */
    private int filterGeneration;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, contacts);
        listView.setAdapter(adapter);
        listView.setVisibility(listVisibility);
        // The adapter is backed by contacts, so the position indexes it directly.
        listView.setOnItemClickListener((parent, view, position, id) -> pick(contacts.get(position)));
        return listView;
    }

    public void setListVisibility(int visibility) {
        listVisibility = visibility;
        if (listView != null) {
            listView.setVisibility(visibility);
        }
    }

    /** The contacts follow what is typed here. */
    public void setInputView(EditText input) {
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input that is only whitespace count as empty, which clears the
                // list without a query.
                filter(s.toString().trim());
            }
        });
    }

    public void setContactsListener(@Nullable ContactsListener listener) {
        contactsListener = listener;
    }

    public int getContactCount() {
        return contacts.size();
    }

    public int getResultCode() {
        return resultCode;
    }

    @Nullable
    public Intent getResultIntent() {
        return resultIntent;
    }

    /** Finds the matching contacts off the main thread, then shows them; nothing typed matches none. */
    void filter(String text) {
        // When detached there is no context, and nothing is filtered.
        final android.content.Context context = getContext();
        if (context == null) {
            return;
        }
        // The resolver is fetched before the thread starts, so the thread never reads the
        // fragment's context.
        final android.content.ContentResolver resolver = context.getContentResolver();
        final int generation = ++filterGeneration;
        new Thread(() -> {
            // Empty text skips the query and gives an empty list, so the list is hidden.
            List<EmailContact> found = text.isEmpty() ? new ArrayList<>() : query(resolver, text);
            mHandler.post(() -> {
                if (generation != filterGeneration) {
                    return;
                }
                contacts.clear();
                contacts.addAll(found);
                // The adapter is null after onDestroyView, but the list and listener are still
                // updated.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                setListVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
                if (contactsListener != null) {
                    contactsListener.onContactsUpdated();
                }
            });
        }, "EmailPickerFragment-filter").start();
    }

    private static List<EmailContact> query(android.content.ContentResolver resolver, String text) {
        List<EmailContact> found = new ArrayList<>();
        String like = "%" + text + "%";
        // The same "%text%" pattern is bound to both placeholders, and rows are sorted by display
        // name. Each email row is one result, so a contact with two addresses appears twice.
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ? OR " + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?",
                new String[]{like, like}, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY)) {
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                found.add(new EmailContact(cursor.getString(0), cursor.getString(1)));
            }
        } catch (SecurityException e) {
            LOG.i("contacts not readable: " + e, null);
        }
        return found;
    }

    /** The contact is the picker's result; the activity hears that the picker finished. */
    void pick(EmailContact contact) {
        // The result is set before the activity is told, so the activity's handling can read it
        // through getResultCode and getResultIntent.
        resultCode = Activity.RESULT_OK;
        resultIntent = new Intent().putExtra("EMAIL_CONTACT", contact);
        if (mActivity != null) {
            mActivity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"), 0, null);
        }
    }

    @Override
    public void onDestroyView() {
        // The references are dropped so that late filter results don't touch a destroyed view;
        // setListVisibility checks for null.
        listView = null;
        adapter = null;
        super.onDestroyView();
    }
}
