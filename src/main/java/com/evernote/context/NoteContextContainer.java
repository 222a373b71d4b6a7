/*
 * A vertical layout that shows an optional education card in a header above context cards, placed
 * either in one column or split between two equal columns. addContextCards chooses the column mode
 * from a width and the card count, distributes the cards, then posts a pass that equalizes pair
 * heights and element widths once sizes are known. onLayout posts that pass again when bounds
 * change, and onSizeChanged redistributes the cards when the column mode should flip. The fields
 * contextCards, usingTwoColumns and showContextCards carry state between these passes and are
 * reused whenever cards move between columns.
 */
package com.evernote.context;

import app.log.AppLogger;
import app.text.DrawingUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

public class NoteContextContainer extends LinearLayout {

    protected static final AppLogger LOG = new AppLogger("NoteContextContainer", null);
    /**
     * One handler on the main looper, shared by every instance; posting to it defers work until
     * the current layout pass has returned.
     */
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private List<LinearLayout> columnViews = new ArrayList<>();
    private LinearLayout rowView; // holds column1View and column2View
    private LinearLayout headerView; // holds the education card
    private LinearLayout column1View;
    private LinearLayout column2View;
    private ContextEducationCard educationCard;
    private ArrayList<ContextCard> contextCards;
    private View.OnClickListener clickListener;
    private boolean showContextCards;
    /**
     * True only while cards are split across both columns; the height and width passes branch on
     * it.
     */
    protected boolean usingTwoColumns;

    public NoteContextContainer(Context context) {
        super(context);
        configureViews(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureViews(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureViews(context);
    }

    /**
     * Posts the height and width adjustments to the main handler, so they run after the
     * views have been laid out and measured.
     * @param name - the name of who is calling this method, for logging only
     */
    private void scheduleAdjustments(String name){
        androidx.appcompat.view.a_2.logDebugWithValue("adjustElementDimensions - called from ", name, LOG, null);

        // Heights are equalized before widths, and both read sizes measured by layout, so they run
        // as a posted task rather than inline.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                adjustCardPairHeights();
                adjustWidthOfElements();
            }
        });
    }

    private void configureViews(Context context) {
        // Called once from each constructor; any existing children are removed so the container
        // holds exactly the header and the row.
        if (getChildCount() > 0) {
            LOG.logWarn("configureViews - child count is greater than 0; removing all views and continuing", null);
            removeAllViews();
        }
        LOG.logDebug("configureViews - called", null);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A width of 0 with weight 1 makes the two columns split the row's width equally.
        LayoutParams viewWeightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setLayoutParams(params);
        headerView.setGravity(Gravity.CENTER);

        rowView = new LinearLayout(context);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        rowView.setLayoutParams(params);

        column1View = new LinearLayout(context);
        column1View.setOrientation(LinearLayout.VERTICAL);
        column1View.setLayoutParams(viewWeightParams);
        column1View.setGravity(Gravity.CENTER);

        column2View = new LinearLayout(context);
        column2View.setOrientation(LinearLayout.VERTICAL);
        column2View.setLayoutParams(viewWeightParams);

        rowView.addView(column1View);
        rowView.addView(column2View);

        this.addView(headerView);
        this.addView(rowView);

        columnViews.add(headerView);
        columnViews.add(column1View);
        columnViews.add(column2View);

    }

    /**
     * Emptying the columns detaches the cards, so they can be added again without already having a
     * parent, which addView rejects.
     */
    private void resetColumnViews() {
        if (column1View != null) {
            column1View.removeAllViews();
            column1View.setVisibility(GONE);
        }
        if (column2View != null) {
            column2View.removeAllViews();
            column2View.setVisibility(GONE);
        }
    }

    /**
     * Determine if we have enough horizontal room to use two columns and if so, whether or not
     * we have an odd number of cards to show.
     */
    private static boolean shouldUseTwoColumns(int viewWidth, int numberOfCards) {
        // Example: width 900 with 4 cards gives two columns, 900 with 3 cards gives one, and any
        // width below 800 gives one; zero cards count as even.
        LOG.logDebug("shouldUseTwoColumns - viewWidth = " + viewWidth + "; cardCount = " + numberOfCards, null);
        return (
                (viewWidth >= 800)
                        && (numberOfCards % 2 == 0)
        );
    }

    public void addContextCards(ContextEducationCard educationCard, ArrayList<ContextCard> contextCards, boolean showContextCards, int viewWidth) {

        if (this.contextCards != null) {
            LOG.logWarn("addContextCards - called, but mContextCardList already initialized", null);
            // A repeated call clears the header, the columns and the column mode before the new
            // cards go in.
            resetContentViews();
        }
        if (educationCard != null) {
            this.educationCard = educationCard;
            headerView.addView(educationCard);
            headerView.setVisibility(VISIBLE);
        }

        // contextCards must not be null here. onSizeChanged makes the same decision from its width
        // converted with NetworkUtils.pxToDp.
        usingTwoColumns = shouldUseTwoColumns(viewWidth, contextCards.size());
        this.showContextCards = showContextCards;

        this.contextCards = contextCards;
        addContextCardsToColumnViews();

        // Only a listener set before this call reaches these cards;
        // setOnContainerItemClickListener does not touch cards already shown.
        if (this.clickListener != null) {
            for (ContextCard card: contextCards) {
                card.setOnClickListener(this.clickListener);
            }
        }

        setVisibility(VISIBLE);
        scheduleAdjustments("addContextCards");
    }

    /**
     * Also called from onSizeChanged to move the existing cards when the column mode changes.
     */
    protected void addContextCardsToColumnViews() {

        if (this.contextCards == null) {
            LOG.logError("addContextCardsToColumnViews - mContextCardList is null; aborting!", null);
            return;
        }

        DrawingUtils.appendAndLog(new StringBuilder("addContextCardsToColumnViews - mUsingTwoColumns = ")
                .append(usingTwoColumns).append("; mShowContextCards = "), showContextCards, LOG, null);

        resetColumnViews();

        if (usingTwoColumns) {
            column1View.setVisibility(VISIBLE);
            column2View.setVisibility(VISIBLE);
        } else {
            column1View.setVisibility(VISIBLE);
            column2View.setVisibility(GONE);
        }

        // leftSide flips after every card, so in two-column mode cards 0 and 2 go left and 1 and 3
        // go right; since two columns need an even count, both columns end up the same length.
        boolean leftSide = true;
        for (ContextCard card : contextCards) {
            if (!usingTwoColumns) { // put all cards in first column view
                column1View.addView(card);
            } else {
                if (leftSide) {
                    column1View.addView(card);
                } else {
                    column2View.addView(card);
                }
            }
            leftSide = !leftSide;
            // In two columns each card fills its column's width; in one column it keeps its
            // natural width until adjustWidthOfElements sets a common width.
            card.setLayoutParams(
                    usingTwoColumns ?
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT):
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            );
        }

        // Reapplies the remembered visibility to the cards just placed.
        setVisibilityOfContextCards(showContextCards ? VISIBLE : View.GONE);
    }

    /**
     * Gives both cards of each pair the height of the taller one. Should only be called after
     * the cards have been inflated and laid out, or else the returned heights will be zero.
     */
    protected void adjustCardPairHeights() {

        if (usingTwoColumns) {
            // Pairs the i-th card of the left column with the i-th of the right one, skipping any
            // card without a partner.
            for (int i=0; i < column1View.getChildCount(); i++) {

                ContextCard card1 = (ContextCard) column1View.getChildAt(i);
                ContextCard card2 = (ContextCard) column2View.getChildAt(i);

                if (card1 == null || card2 == null) {
                    LOG.logWarn("adjustContextCardPairHeights - one of the context cards is null; continuing to next pair", null);
                    continue;
                }

                // Example: heights of 120 and 150 set both cards to 150 pixels. A maximum of 0
                // means the cards are not laid out yet, so that pass changes nothing.
                int maxHeightOfTwoCards = Math.max(card1.getHeight(), card2.getHeight());

                if (maxHeightOfTwoCards > 0) {
                    LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            maxHeightOfTwoCards
                    );
                    card1.setLayoutParams(params);
                    card2.setLayoutParams(params);
                } else {
                    LOG.logWarn("adjustContextCardPairHeights - maxHeightOfTwoCards is 0; not updating height of cards", null);
                }
            }
        }
    }

    /**
     * Elements in the container should all be the same width and should only be
     * as wide as the widest context card, but no wider than this view.
     */
    protected void adjustWidthOfElements() {

        if (headerView == null || column1View == null) return;

        // With two columns the cards already fill their columns, so only header children are
        // stretched to the full width.
        if (usingTwoColumns) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            for (int i = 0; i < headerView.getChildCount(); i++) {
                View v = headerView.getChildAt(i);
                v.setLayoutParams(params);
            }
        } else {
            // With one column, the header children and every card get the same width, so the
            // education card lines up with the cards.
            int widestCardWidth = getWidestContextCardWidth();

            // Zero comes back when the column has no cards or the container has not been laid out
            // and still has width 0; a later posted pass tries again.
            if (widestCardWidth == 0) {
                LOG.logDebug("adjustWidthOfElements - widestCardWidth is zero; aborting setting width during this pass", null);
                return; // getWidestContextCardWidth failed to retrieve card width; return without updating anything
            }
            LayoutParams params = new LayoutParams(
                    widestCardWidth,
                    LayoutParams.WRAP_CONTENT
            );

            for (int i = 0; i < headerView.getChildCount(); i++) {
                View v = headerView.getChildAt(i);
                v.setLayoutParams(params);
            }
            for (int i = 0; i < column1View.getChildCount(); i++) {
                View v = column1View.getChildAt(i);
                v.setLayoutParams(params);
            }
        }
    }

    private int getWidestContextCardWidth() {
        int widestCardWidth;

        if (column1View == null || column1View.getChildCount() == 0) {
            LOG.logError("getWidestContextCardWidth - mFirstCardColumnView is null or has no children; returning 0", null);

            return 0;
        }

        // Example: a minimum of 300 with cards 280 and 350 wide gives 350, which a container 320
        // wide clamps to 320.
        int defaultCardWidth = (int) getResources().getDimension(R.dimen.context_items_min_width);
        widestCardWidth = defaultCardWidth;

        for (int j=0; j< column1View.getChildCount(); j++) {
            widestCardWidth = Math.max(widestCardWidth, column1View.getChildAt(j).getWidth());
        }

        widestCardWidth = Math.min(getWidth(), widestCardWidth);

        LOG.logDebug("getWidestContextCardWidth - widest card width = " + widestCardWidth, null);
        return widestCardWidth;
    }

    private void resetContentViews() {
        LOG.logDebug("resetContentViews - called", null);
        if (headerView != null) {
            headerView.removeAllViews();
            headerView.setVisibility(GONE);
        }

        resetColumnViews();

        // The column mode is cleared as well, so it is always decided afresh for the next set of
        // cards.
        usingTwoColumns = false;
    }

    public void hideEducationCard() {
        // Hides only the card stored by addContextCards; the header row itself stays visible.
        if (this.educationCard != null) {
            this.educationCard.setVisibility(GONE);
        }
    }

    /**
     * Views are actually laid out in this step, so we want to wait to adjust widths.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Limiting this to changed bounds keeps a layout with unchanged bounds from queuing
        // another adjustment pass.
        if (changed) {
            scheduleAdjustments("onLayout");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Nothing needs rearranging while the container is hidden or before addContextCards has
        // run.
        if (getVisibility() != VISIBLE || this.contextCards == null) return; // bail if we don't have cards to show

        final boolean shouldUseTwoColumns = shouldUseTwoColumns(NetworkUtils.pxToDp(w), this.contextCards == null ? 0 : this.contextCards.size());

        // if we need to change the column layout, do so
        if (shouldUseTwoColumns != usingTwoColumns) {
            // The rearranging is posted rather than done inside this callback, which runs during
            // layout; it redistributes the cards and equalizes pair heights with the new mode.
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    LOG.logDebug("onSizeChanged - shouldNowUseTwoColumns, " + shouldUseTwoColumns + ", does not match mUsingTwoColumns; updating column layout", null);
                    usingTwoColumns = shouldUseTwoColumns;
                    addContextCardsToColumnViews();
                    adjustCardPairHeights();
                }
            });
        }

    }

    public void setOnContainerItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setVisibilityOfContextCards(int visibility) {
        // Children of both columns are collected first and then given the visibility, including
        // cards in a column that is itself GONE.
        ArrayList<View> cards = new ArrayList<>();
        for (int i=0; i<this.column1View.getChildCount(); i++) {
            View card = this.column1View.getChildAt(i);
            cards.add(card);
        }
        for (int i=0; i<this.column2View.getChildCount(); i++) {
            View card = this.column2View.getChildAt(i);
            cards.add(card);
        }
        for (View card: cards) {
            card.setVisibility(visibility);
        }

        // keep track of whether or not they're visible when we change layouts and such
        showContextCards = visibility == View.VISIBLE;
    }
}
