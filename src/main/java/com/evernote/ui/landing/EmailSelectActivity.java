/*
 * Runs a screen that shows the addresses passed in the "EMAILS_EXTRA" intent extra, adds a
 * localized entry for typing one's own address, and returns the user's choice as the activity
 * result. onCreate builds the emails list, sets the click listener and hands that same list to
 * EmailListAdapter, so adapter positions match list indexes. Tapping the last row sets
 * SELECT_OWN_EMAIL_EXTRA. Any other row puts that address in SELECTED_EMAIL_EXTRA. Both paths
 * return RESULT_OK and close the screen with a shrink-fade animation.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.log.AppLogger;

import com.evernote.ui.ENActivity;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmailSelectActivity
    extends ENActivity
{

    /**
     * Holds the passed addresses followed by one extra entry for typing an address; the click
     * handler relies on that entry being last.
     */
    protected List<String> emails;

    @Override public void finish()
    {
        super.finish();
        // Runs after super.finish so the exit uses the shrink animation; 0 means the screen
        // underneath gets no enter animation.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email_list_dialog);

        String[] emailsExtra = getIntent().getStringArrayExtra("EMAILS_EXTRA");

        if (emailsExtra != null) {
            // Capacity is one more than the extra's length to fit the entry appended below.
            emails = new ArrayList<String>(emailsExtra.length + 1);
            Collections.addAll(emails, emailsExtra);
        } else {
            // With no extra, the list holds only the appended entry, so its single row always
            // returns SELECT_OWN_EMAIL_EXTRA.
            emails = new ArrayList<String>(1);
        }
        emails.add(getResources().getString(R.string.enter_your_own_email));

        ListView list = (ListView) findViewById(R.id.list);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.en_light_grey)));
        list.setDividerHeight(1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent result = new Intent();
                // Example: with two passed addresses the list has size 3, so position 2 is the
                // own-email row and positions 0 and 1 return those addresses.
                if (position == emails.size() - 1) {
                    result.putExtra("SELECT_OWN_EMAIL_EXTRA", true);
                } else {
                    result.putExtra("SELECTED_EMAIL_EXTRA", emails.get(position));
                }

                setResult(RESULT_OK, result);
                finish();
            }

        });
        list.setAdapter(new EmailListAdapter(this, emails));
    }

    private class EmailListAdapter
        extends ArrayAdapter<String>
    {
        private LayoutInflater mInflater;

        public EmailListAdapter(Context context, List<String> emails)
        {
            super(context, 0, emails);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            if (null == v) {
                // Inflates a row only when no recycled view is offered; a recycled row just gets
                // new text.
                v = mInflater.inflate(R.layout.sort_option_list_item, parent, false);
            }
            String item = getItem(position);
            TextView titleView = (TextView) v.findViewById(R.id.text);
            titleView.setText(item);
            return v;
        }

    }

    static {
        // Creates a logger tagged with the class name at class load, keeping no reference to it.
        new AppLogger("EmailSelectActivity", null);
    }

}
