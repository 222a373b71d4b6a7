package com.evernote.sharing.qzone;

import app.text.CommonUtils;

import render.AttachmentIconProvider;
import render.BaseTagRenderer;
import render.HtmlWriter;
import render.ResourceLookup;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class TodoCheckboxRenderer extends BaseTagRenderer {
    public TodoCheckboxRenderer(ResourceLookup context, AttachmentIconProvider settings) {
        super(context, settings);
    }

    // renders a todo item as an html checkbox input
    @Override
    public void render(Writer out, Map<String, String> attributes) throws IOException {
        HtmlWriter hdWriter = new HtmlWriter(out);
        hdWriter.startTag("input");
        hdWriter.attribute("name", CommonUtils.newStringBuilder("todo-").append(index).toString());
        hdWriter.attribute("type", "checkbox");
        index++;
        // The input is checked only when the attribute is exactly the string true.
        if ("true".equals(attributes.get("checked"))) {
            hdWriter.attribute("checked", "checked");
        }
        hdWriter.endTag("input");
    }

}
