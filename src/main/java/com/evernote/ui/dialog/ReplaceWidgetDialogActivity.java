/*
 * Dialog activity that shows the replace-widget title, message and the widget icon, with an OK
 * button that just closes it.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.WidgetUtil;
import com.obnevio.lightnote.R;

public class ReplaceWidgetDialogActivity extends CustomDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields must be set before initViews, which reads them. With negativeText left
        // null, the negative button is hidden.
        layoutId = R.layout.refer_to_widget_app_dialog_layout;
        title = getString(R.string.replace_widget_dialog_title);
        positiveText = getString(R.string.ok);
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        initViews();
        ((TextView) findViewById(R.id.message)).setText(R.string.replace_widget_dialog_message);
        ImageView widgetIcon = (ImageView) findViewById(R.id.widget_icon);
        widgetIcon.setImageDrawable(WidgetUtil.getIcon(this));
    }
}
