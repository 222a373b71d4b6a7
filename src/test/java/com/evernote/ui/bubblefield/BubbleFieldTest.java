/*
 * Checks that BubbleField shows one TextView per item, passes the tapped item to its action
 * listener, and on an empty list removes every bubble and hides its scroller.
 */
package com.evernote.ui.bubblefield;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleFieldTest {

    @Test
    public void showsABubblePerItemAndTellsWhichWasTapped() {
        BubbleField<String> field = new BubbleField<>(RuntimeEnvironment.getApplication());
        List<String> tapped = new ArrayList<>();
        field.setActionListener((item, view) -> tapped.add(item));

        field.setItems(Arrays.asList("work", "home"));
        // The bubble row is the first child of the HorizontalScrollView, which is itself the
        // field's first child.
        ViewGroup bubbles = (ViewGroup) ((HorizontalScrollView) field.getChildAt(0)).getChildAt(0);
        assertEquals(2, bubbles.getChildCount());
        assertEquals("home", ((TextView) bubbles.getChildAt(1)).getText().toString());
        bubbles.getChildAt(1).performClick();
        assertEquals(Arrays.asList("home"), tapped);

        field.setItems(new ArrayList<>());
        // The same container reference is checked after the reset, so setItems must clear and
        // reuse it rather than replace it.
        assertEquals(0, bubbles.getChildCount());
        assertEquals(View.GONE, field.getChildAt(0).getVisibility());
    }
}
