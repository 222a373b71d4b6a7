/*
 * Represents one promotion banner, with strings for its id, page, banner images at two sizes and
 * in dark mode, colours and an event label plus a due date, and maps it to and from ten Thrift
 * fields. Nine fields are strings whose presence is tracked by null, while the 64-bit due date is
 * a primitive that needs the separate dueDateIsSet flag. write walks the fields in id order 1 to
 * 10, emitting only present ones and ending with the stop marker; read loops until the stop marker
 * and assigns fields by id and type in whatever order they arrive.
 * GetMarketingActivityListResponse builds a list of these by calling read once per list element.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A marketing promotion card or banner. */
public class PromotionBanner implements TBase<PromotionBanner> {
    /**
     * Each descriptor pairs a wire id with a type; ids 1 to 10 here must match the case labels in
     * read, and a type change on one side alone makes the reader skip the field.
     */
    private static final TField PID_FIELD = new TField("pid", TType.STRING, (short) 1);
    private static final TField URL_FIELD = new TField("url", TType.STRING, (short) 2);
    /**
     * Fields 3 to 6 are four variants of the page banner: normal and X2, each in a light and a
     * dark-mode version.
     */
    private static final TField PAGE_BANNER_URL_FIELD = new TField("pageBannerUrl", TType.STRING, (short) 3);
    private static final TField PAGE_BANNER_X2_URL_FIELD = new TField("pageBannerX2Url", TType.STRING, (short) 4);
    private static final TField DARK_MODE_PAGE_BANNER_URL_FIELD = new TField("darkModePageBannerUrl", TType.STRING, (short) 5);
    private static final TField DARK_MODE_PAGE_BANNER_X2_URL_FIELD = new TField("darkModePageBannerX2Url", TType.STRING, (short) 6);
    private static final TField BACK_GROUND_COLOR_FIELD = new TField("backGroundColor", TType.STRING, (short) 7);
    private static final TField DARK_MODEBACK_GROUND_COLOR_FIELD = new TField("darkModebackGroundColor", TType.STRING, (short) 8);
    /**
     * The due date is the only non-string field, a 64-bit integer in field 9.
     */
    private static final TField DUE_DATE_FIELD = new TField("dueDate", TType.I64, (short) 9);
    private static final TField EVENT_LABEL_FIELD = new TField("eventLabel", TType.STRING, (short) 10);

    private String pid;
    private String url;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String backGroundColor;
    private String darkModebackGroundColor;
    /**
     * Holds 0 until set, but 0 is also a legal due date, so getDueDate alone cannot tell absent
     * from zero; check isSetDueDate first.
     */
    private long dueDate;
    /**
     * Presence flag for dueDate; it is turned on by setDueDate and by reading field 9, and nothing
     * in this class turns it off again.
     */
    private boolean dueDateIsSet;
    private String eventLabel;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Presence is null-based for the string fields: an empty string counts as set and is written.
     */
    public boolean isSetPid() {
        return pid != null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSetUrl() {
        return url != null;
    }

    public String getPageBannerUrl() {
        return pageBannerUrl;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    public boolean isSetPageBannerUrl() {
        return pageBannerUrl != null;
    }

    public String getPageBannerX2Url() {
        return pageBannerX2Url;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public boolean isSetPageBannerX2Url() {
        return pageBannerX2Url != null;
    }

    public String getDarkModePageBannerUrl() {
        return darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public boolean isSetDarkModePageBannerUrl() {
        return darkModePageBannerUrl != null;
    }

    public String getDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public boolean isSetDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url != null;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public boolean isSetBackGroundColor() {
        return backGroundColor != null;
    }

    public String getDarkModebackGroundColor() {
        return darkModebackGroundColor;
    }

    public void setDarkModebackGroundColor(String darkModebackGroundColor) {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }

    public boolean isSetDarkModebackGroundColor() {
        return darkModebackGroundColor != null;
    }

    public long getDueDate() {
        return dueDate;
    }

    /**
     * Any value, including 0 or a negative number, marks the field as set, so setDueDate(0) makes
     * write emit field 9 with value 0.
     */
    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
        this.dueDateIsSet = true;
    }

    public boolean isSetDueDate() {
        return dueDateIsSet;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public boolean isSetEventLabel() {
        return eventLabel != null;
    }

    /**
     * Matching needs both id and type; a field whose type does not match, for example field 9 sent
     * as a string, is skipped and leaves the previous value and flag unchanged.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Unknown ids go to the default branch and are discarded, so replies carrying extra
            // fields still parse.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        // Reading replaces the member outright; a repeated id keeps only the last
                        // value in the stream.
                        this.pid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.url = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.pageBannerUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.pageBannerX2Url = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.darkModePageBannerUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.darkModePageBannerX2Url = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.backGroundColor = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.darkModebackGroundColor = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.I64) {
                        // The value and its flag are set together so that isSetDueDate and write
                        // agree with what was read.
                        this.dueDate = protocol.readI64();
                        this.dueDateIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRING) {
                        this.eventLabel = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Output order follows ids 1 to 10 regardless of the order in which setters were called; for a
     * banner with only pid and dueDate set, the stream is field 1, field 9, then the stop marker.
     */
    @Override
    public void write(TProtocol protocol) throws TException {

        // Each block is guarded by its isSet check, so absent fields produce no bytes at all
        // rather than a null or default value.
        if (isSetPid()) {
            protocol.writeFieldBegin(PID_FIELD);
            protocol.writeString(pid);
        }
        if (isSetUrl()) {
            protocol.writeFieldBegin(URL_FIELD);
            protocol.writeString(url);
        }
        if (isSetPageBannerUrl()) {
            protocol.writeFieldBegin(PAGE_BANNER_URL_FIELD);
            protocol.writeString(pageBannerUrl);
        }
        if (isSetPageBannerX2Url()) {
            protocol.writeFieldBegin(PAGE_BANNER_X2_URL_FIELD);
            protocol.writeString(pageBannerX2Url);
        }
        if (isSetDarkModePageBannerUrl()) {
            protocol.writeFieldBegin(DARK_MODE_PAGE_BANNER_URL_FIELD);
            protocol.writeString(darkModePageBannerUrl);
        }
        if (isSetDarkModePageBannerX2Url()) {
            protocol.writeFieldBegin(DARK_MODE_PAGE_BANNER_X2_URL_FIELD);
            protocol.writeString(darkModePageBannerX2Url);
        }
        if (isSetBackGroundColor()) {
            protocol.writeFieldBegin(BACK_GROUND_COLOR_FIELD);
            protocol.writeString(backGroundColor);
        }
        if (isSetDarkModebackGroundColor()) {
            protocol.writeFieldBegin(DARK_MODEBACK_GROUND_COLOR_FIELD);
            protocol.writeString(darkModebackGroundColor);
        }
        // Uses the flag, not the value, so a due date of 0 set explicitly is still written, while
        // an untouched banner writes nothing for field 9.
        if (isSetDueDate()) {
            protocol.writeFieldBegin(DUE_DATE_FIELD);
            protocol.writeI64(dueDate);
        }
        if (isSetEventLabel()) {
            protocol.writeFieldBegin(EVENT_LABEL_FIELD);
            protocol.writeString(eventLabel);
        }
        // The stop marker must come last; read in this class returns only on it, so leaving it out
        // would make the reader continue into whatever follows.
        protocol.writeFieldStop();
    }
}
