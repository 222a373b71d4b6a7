/*
 * Starts the global process when run; the activity given to the constructor is not kept.
 */
package com.evernote.ui;

import com.evernote.util.Global;

class ProcessStartRunnable implements Runnable {

	ProcessStartRunnable(TestPreferenceActivity activity) {
	    
	}
	
    @Override
    public void run() {
        Global.evernoteProcess().start();
    }
}
