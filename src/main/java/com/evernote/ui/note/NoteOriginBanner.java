/*
 * Drives a TextView banner that marks a read-only note as created in another app. Callers set the
 * view and the origin. showOriginHint then shows or hides the banner and returns whether it is
 * shown. hide cancels hideRunnable if it is queued on the main-looper handler and then runs it
 * directly.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.lightnote.R;

import content.ContentClasses;

public class NoteOriginBanner {
   protected TextView textView;
   private final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Starts as NONE rather than null, so isRegularNote has an object to call before setOrigin
    * runs.
    */
   private ContentClasses origin = ContentClasses.NONE;
   private final Runnable hideRunnable = new Runnable() {
      public void run() {
         NoteOriginBanner.this.textView.setVisibility(View.GONE);
      }
   };

   public void hide() {
      this.handler.removeCallbacks(this.hideRunnable);
      // Hides at once, which needs textView to be set or a NullPointerException follows.
      this.hideRunnable.run();
   }

   public void setView(TextView textView) {
      this.textView = textView;
   }

   public void setOrigin(@NonNull ContentClasses origin) {
      this.origin = origin;
   }

   public boolean showOriginHint(boolean isReadOnly) {
      if (this.textView == null) {
         return false;
      } else {
         // Shown only when the note is read-only, not a regular note and neither EDITABLE nor
         // EDITABLE_LEGACY. For example, a read-only EDITABLE note stays hidden and the method
         // returns false.
         if (isReadOnly && !this.origin.isRegularNote()) {
            ContentClasses current = this.origin;
            if (!current.equals(ContentClasses.EDITABLE) && !current.equals(ContentClasses.EDITABLE_LEGACY)) {
               this.textView.setText(R.string.note_created_in_other_app);
               this.textView.setVisibility(View.VISIBLE);
               return true;
            }
         }

         // Every other case hides the banner.
         this.textView.setVisibility(View.GONE);
         return false;
      }
   }
}
