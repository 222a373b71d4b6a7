package com.evernote.note.composer.richtext.javascript;

/**
 * A command whose script is given whole when it is made.
 */
public class JavascriptCommandBase extends JavascriptCommand {
    private final String script;

    public JavascriptCommandBase(String script, int commandId) {
        super(commandId);
        this.script = script;
    }

    @Override
    String getScript() {
        return script;
    }
}
