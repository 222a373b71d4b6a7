package com.evernote.ui.widget;

public class EvernoteEditText extends android.widget.EditText {
 public EvernoteEditText(android.content.Context c){super(c);}
}
