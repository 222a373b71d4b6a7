package com.evernote.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.Account;

import java.util.List;

/**
 * The accounts to save a note in, personal ones by the user name and business ones by the
 * business name, each kind in its own layouts. It remembers the account last asked for and the
 * one last shown as current, so a screen can go back to it.
 */
public class AccountSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final List<Account> accounts;
    private final int personalLayout;
    private final int personalDropdownLayout;
    private final int businessLayout;
    private final int businessDropdownLayout;
    private int requestedPosition = -1;
    private int currentPosition = -1;

    public AccountSpinnerAdapter(Context context, List<Account> accounts, int personalLayout, int personalDropdownLayout,
                                 int businessLayout, int businessDropdownLayout) {
        this.context = context;
        this.accounts = accounts;
        this.personalLayout = personalLayout;
        this.personalDropdownLayout = personalDropdownLayout;
        this.businessLayout = businessLayout;
        this.businessDropdownLayout = businessDropdownLayout;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Account getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return accounts.get(position).getUserId();
    }

    /** The account at a position; it becomes the requested one. */
    public Account getAccountAt(int position) {
        requestedPosition = position;
        return accounts.get(position);
    }

    /** The position of an account, which becomes the current one. */
    public int getPosition(Account account) {
        currentPosition = accounts.indexOf(account);
        return currentPosition;
    }

    public int getRequestedPosition() {
        return requestedPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, parent, true);
    }

    private View bind(int position, ViewGroup parent, boolean dropdown) {
        Account account = accounts.get(position);
        boolean business = account.getInfo().isBusinessUser();
        int layout = business ? (dropdown ? businessDropdownLayout : businessLayout) : (dropdown ? personalDropdownLayout : personalLayout);
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(business ? account.getInfo().getBusinessName() : account.getInfo().getUsername());
        return view;
    }
}
