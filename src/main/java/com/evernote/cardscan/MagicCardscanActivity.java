/*
 * Stand-in for the business card scanner: its camera and card recognition engine are not on this
 * device, so the screen says so and closes without a result.
 */
package com.evernote.cardscan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.obnevio.lightnote.R;

public class MagicCardscanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, R.string.card_scanner_unavailable, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
