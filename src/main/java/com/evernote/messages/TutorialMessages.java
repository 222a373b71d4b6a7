package com.evernote.messages;

/**
 * The steps of the first-use tutorial that are tracked.
 */
public class TutorialMessages {
    public enum Event {
        TUTORIAL_1_SHOWN,
        TUTORIAL_2_SHOWN,
        TUTORIAL_3_SHOWN
    }
}
