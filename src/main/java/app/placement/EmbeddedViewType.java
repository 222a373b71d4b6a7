package app.placement;

/** Where the message engine shows a message. */
public enum EmbeddedViewType {
    FULLSCREEN
}
