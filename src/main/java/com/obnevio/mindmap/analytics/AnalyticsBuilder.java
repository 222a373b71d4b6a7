package com.obnevio.mindmap.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import app.analytics.AnalyticsField;
import kotlin.Pair;

/** One analytics event of the mind map: its category, label, value and named fields. */
public class AnalyticsBuilder {
    private String category;
    private String label;
    private Long value;
    /** The event's fields by name, in the order they were added. */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getValue() {
        return value;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    /** The label, as sent beside the field map. */
    public String getParams() {
        return label;
    }

    public Map<String, String> getExtras() {
        return fields;
    }

    public void addField(Pair<AnalyticsField, String> field) {
        fields.put(field.getFirst().getReadableName(), field.getSecond());
    }

    public void addParam(Pair<AnalyticsField, String> field) {
        addField(field);
    }

    /** A plain parameter: the event's label. */
    public void addParam(String param) {
        label = param;
    }

    public void putPrimaryData(String data) {
        addParam(data);
    }

    public void setScreen(String screen) {
        fields.put("screen", screen);
    }

    public void setPage(String page) {
        fields.put("page", page);
    }

    public void setFrom(String from) {
        if (from != null) {
            fields.put("from", from);
        }
    }
}
