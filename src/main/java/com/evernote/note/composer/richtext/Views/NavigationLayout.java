/*
 * Wraps an editor entry in a vertical layout inflated from navigation_richtext_layout. Clicking
 * its type_above view logs the entry's view type and passes the entry to the ComposerBridge
 * through selectResourceView. The owner fills in item and callback after construction, as
 * HorizontalRuleViewGroup does, and both must be set before the first click.
 */
package com.evernote.note.composer.richtext.Views;

import app.log.AppLogger;
import app.text.CommonUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.note.composer.richtext.ComposerBridge;
import com.obnevio.lightnote.R;

public class NavigationLayout extends LinearLayout {

    protected RichTextViewGroup item;
    protected ComposerBridge callback;

    protected static final AppLogger log = new AppLogger("NavigationLayout", null);

    public NavigationLayout(Context context) {
        super(context);
        init(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(VERTICAL);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views are added to this layout, so the lookup
        // searches this layout's own children.
        View root = inflater.inflate(R.layout.navigation_richtext_layout, this, true);
        View aboveView = root.findViewById(R.id.type_above);

        aboveView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                log.logDebug(CommonUtils.newStringBuilder("type: above:").append(NavigationLayout.this.item.getViewType()).toString(),  null);
                NavigationLayout.this.callback.selectResourceView(NavigationLayout.this.item);
            }
        });
    }

    public View getAboveView() {
        return findViewById(R.id.type_above);
    }
}
