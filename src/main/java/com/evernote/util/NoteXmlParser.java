/*
 * Turns a note XML stream into Note and Resource objects. parseNote walks the pull-parser events
 * and matches lower-cased start-tag names to setters on the note, its attributes or the open
 * resource. The read helpers turn element text into dates, doubles, shorts and binary payloads.
 * The note and resource being filled are held in two locals, so resource elements must sit inside
 * a note and resource-level tags inside a resource. Notes and resources always get freshly
 * generated GUIDs rather than values from the XML.
 */
package com.evernote.util;

import android.text.TextUtils;

import codec.Base64Decoder;
import app.log.AppLogger;
import app.note.Note;
import app.note.NoteAttributes;
import app.note.ApplicationData;
import app.note.Resource;
import app.note.ResourceAttributes;
import app.note.ResourceData;
import app.note.ServiceLevel;
import xml.PullParserFactory;

import com.evernote.Evernote;
import com.evernote.android.edam.EDAMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Streams note XML and hands each finished resource and note to the handler, at their closing tags.
 */
public class NoteXmlParser {

    protected static final AppLogger LOG = AppLogger.forClass(NoteXmlParser.class);

    /**
     * Supplies a new XmlPullParser for each parseNote call, so no parser state carries over
     * between streams.
     */
    protected final PullParserFactory parserFactory;

    /**
     * A shared static formatter for compact timestamps with a literal T between date and time and
     * a trailing Z. The static block fixes it to UTC so parsed values are not shifted by the
     * device time zone.
     */
    static final SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private boolean correctServiceLevel = false;

    public NoteXmlParser() throws IOException {
        correctServiceLevel = false;
        parserFactory = new PullParserFactory();
    }
    
    /**
     * Reads the binary payload of the current element. A base64 encoding attribute selects
     * decoding; otherwise the text's UTF-8 bytes are used as they are. Size and body hash are
     * computed from the final bytes, so they describe the decoded data, not the encoded text.
     */
    protected ResourceData readBinaryData(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean base64 = false;
        // Only an attribute named encoding with the exact value base64 turns decoding on. Any
        // other value, or no such attribute, leaves the text raw.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);
            if ("encoding".equals(attributeName)) {
                String attributeValue = parser.getAttributeValue(i);
                if ("base64".equals(attributeValue)) {
                    base64 = true;
                    break;
                }
            }
        }
        
        // nextToken, unlike next, reports text, CDATA and entity pieces as separate tokens without
        // merging them. Only the first token inside the element is read here.
        parser.nextToken();
        ResourceData data = new ResourceData();
        if (base64) {
            int[] parts = new int[2];
            // The returned buffer may be larger than the token's text, so the decoder reads only
            // the window that parts marks out of it.
            char[] chars = parser.getTextCharacters(parts);
            
            // parts should be two elements - char offset and length
            data.setBody(Base64Decoder.decode(
                String.valueOf(chars).getBytes(), parts[0], parts[1], 0));
            LOG.logInfo(androidx.appcompat.view.a_2.newBuilderOfThree("Decoding data of length: ", parts[1], " decoded size:")
                    .append(data.getSize()).toString(), null);
        } else {
            data.setBody(parser.getText().getBytes("UTF-8"));
        }
        data.setSize(data.getBody().length);
        data.setBodyHash(EDAMUtil.hashBytes(data.getBody()));
        return data;
    }
    
    /**
     * Returns epoch milliseconds. nextText consumes the text and stops on the element's end tag.
     * Text that does not match the format throws ParseException, which ends parseNote.
     */
    protected long readDate(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        return dateFormat.parse(parser.nextText()).getTime();
    }
    
    protected double readDouble(XmlPullParser parser) throws XmlPullParserException, IOException {
        return Double.parseDouble(parser.nextText());
    }
    
    /**
     * Values outside the short range throw NumberFormatException: a width of 40000 fails because
     * the limit is 32767.
     */
    protected short readShort(XmlPullParser parser) throws XmlPullParserException, IOException  {
        return Short.parseShort(parser.nextText());
    }
    
    /**
     * Because resources close before their note does, the saveResource calls for a note's
     * resources come before its saveNote call. Any parse error or bad value throws out of the
     * loop, so later notes in the stream are never read.
     */
    public void parseNote(InputStream is, NoteHandler noteHandler) throws XmlPullParserException, IOException, ParseException {
        XmlPullParser parser = this.parserFactory.newParser();
        parser.setInput(is, "UTF-8");
        
        Note currentNote = null;
        Resource currentResource = null;

        int event = parser.getEventType();
        // The loop advances with next at the bottom. Helpers that call nextText leave the parser
        // on the element's end tag, so the next call steps past that tag and it never reaches the
        // END_TAG case. This is harmless because only the note and resource end tags are acted on,
        // and neither is read by nextText.
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (event) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                // Names are lower-cased, so tag matching ignores case. A tag with no branch below
                // is ignored, and parsing continues into its children.
                name = parser.getName().toLowerCase();
                if ("note".equals(name)) {
                    // Every note starts with an empty attributes object, so the attribute setters
                    // below never meet a null attributes object.
                    currentNote = new Note();
                    currentNote.setAttributes(new NoteAttributes());

                    NoteAttributes attr = currentNote.getAttributes();

                    if (correctServiceLevel) {
                        try {
                            AppComponents.accountManager().getAccount().getInfo().getServiceLevel().getValue();
                            attr.setFormerServiceLevel(ServiceLevel.BASIC.getValue());
                        } catch (Exception e) {
                            LOG.logError("Error correctNoteServiceLevel: " + e, null);
                        }
                    }

                    // The GUID is always freshly generated, so importing the same XML twice yields
                    // two distinct notes.
                    currentNote.setGuid(Evernote.generateUuid());

                } else if ("title".equals(name)) {
                    currentNote.setTitle(parser.nextText());
                } else if ("tag".equals(name)) {
                    currentNote.addToTagNames(parser.nextText());
                } else if ("content".equals(name)) {
                    // next moves onto the content text, and because next merges text and CDATA
                    // into one TEXT event, getText returns the whole body. The hash and the length
                    // are both taken from that same string.
                    parser.next();
                    currentNote.setContent(parser.getText());
                    currentNote.setContentHash(EDAMUtil.hashString(currentNote.getContent()));
                    currentNote.setContentLength(currentNote.getContent().length());
                } else if ("created".equals(name)) {
                    currentNote.setCreated(readDate(parser));
                } else if ("updated".equals(name)) {
                    currentNote.setUpdated(readDate(parser));
                } else if ("timestamp".equals(name)) {
                    // timestamp writes into the open resource's attributes, so a resource element
                    // and its resource-attributes element must already have started.
                    currentResource.getAttributes().setTimestamp(readDate(parser));
                } else if ("altitude".equals(name)) {
                    currentNote.getAttributes().setAltitude(readDouble(parser));
                } else if ("longitude".equals(name)) {
                    currentNote.getAttributes().setLongitude(readDouble(parser));
                } else if ("latitude".equals(name)) {
                    currentNote.getAttributes().setLatitude(readDouble(parser));
                } else if ("author".equals(name)) {
                    currentNote.getAttributes().setAuthor(parser.nextText());
                } else if ("source-application".equals(name)) {
                    currentNote.getAttributes().setSourceApplication(parser.nextText());
                } else if ("source-url".equals(name)) {
                    currentNote.getAttributes().setSourceURL(parser.nextText());
                } else if ("longitude".equals(name)) {
                    currentNote.getAttributes().setLatitude(readDouble(parser));
                } else if ("longitude".equals(name)) {
                    currentNote.getAttributes().setLatitude(readDouble(parser));
                } else if ("source".equals(name)) {
                    currentNote.getAttributes().setSource(parser.nextText());
                } else if ("subject-date".equals(name)) {
                    currentNote.getAttributes().setSubjectDate(readDate(parser));
                } else if ("content-class".equals(name)) {
                    currentNote.getAttributes().setContentClass(parser.nextText());
                } else if ("application-data".equals(name)) {
                    // Stores one key/value pair per application-data element, taken from its key
                    // attribute and its first text token. The pair goes into any ApplicationData
                    // the note already has, so repeated elements add entries to the same object.
                    ApplicationData appData = currentNote.getAttributes().getApplicationData();
                    String key = null;
                    
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attributeName = parser.getAttributeName(i);
                        if ("key".equals(attributeName)) {
                            key = parser.getAttributeValue(i);
                            break;
                        }
                    }
                    
                    // Without a key nothing is stored, and the element's text is left for the main
                    // loop to skip. Setting appData to null also keeps the existing object from
                    // being set again below.
                    if (TextUtils.isEmpty(key)) {
                        appData = null;
                    } else {
                        parser.nextToken();
                        if (appData == null) {
                            appData = new ApplicationData();
                        }
                        appData.putToFullMap(key, parser.getText());
                    }
                    
                    if (appData != null) {
                        currentNote.getAttributes().setApplicationData(appData);
                    }
                } else if ("place-name".equals(name)) {
                    currentNote.getAttributes().setPlaceName(parser.nextText());
                } else if ("resource".equals(name)) {
                    // A resource takes the GUID of the enclosing note, so it must appear inside a
                    // note element. Its own GUID is new and its update sequence number starts at
                    // 0.
                    currentResource = new Resource();
                    currentResource.setNoteGuid(currentNote.getGuid());
                    currentResource.setGuid(Evernote.generateUuid());
                    currentResource.setUpdateSequenceNum(0);
                } else if ("resource-attributes".equals(name)) {
                    // Attribute-level tags such as file-name, reco-type and camera-make write into
                    // this object, so they must come after resource-attributes opens.
                    currentResource.setAttributes(new ResourceAttributes());
                } else if ("mime".equals(name)) {
                    currentResource.setMime(parser.nextText());
                } else if ("width".equals(name)) {
                    currentResource.setWidth(readShort(parser));
                } else if ("duration".equals(name)) {
                    currentResource.setDuration(readShort(parser));
                } else if ("height".equals(name)) {
                    currentResource.setHeight(readShort(parser));
                } else if ("file-name".equals(name)) {
                    currentResource.getAttributes().setFileName(parser.nextText());
                } else if ("recognition".equals(name)) {
                    // recognition, data and alternate-data all go through readBinaryData, so each
                    // one can be base64-encoded or not, independently of the others.
                    currentResource.setRecognition(readBinaryData(parser));
                } else if ("data".equals(name)) {
                    currentResource.setData(readBinaryData(parser));
                } else if ("alternate-data".equals(name)) {
                    currentResource.setAlternateData(readBinaryData(parser));
                } else if ("reco-type".equals(name)) {
                    currentResource.getAttributes().setRecoType(parser.nextText());
                } else if ("camera-make".equals(name)) {
                    currentResource.getAttributes().setCameraMake(parser.nextText());
                } else if ("camera-model".equals(name)) {
                    currentResource.getAttributes().setCameraModel(parser.nextText());
                } else if ("attachment".equals(name)) {
                    // Only the exact strings true and false change the flag; any other text leaves
                    // it as it was.
                    String val = parser.nextText();
                    if ("true".equals(val)) {
                        currentResource.getAttributes().setAttachment(true);
                    } else if ("false".equals(val)) {
                        currentResource.getAttributes().setAttachment(false);
                    }
                }
                
                break;
            case XmlPullParser.END_TAG:
                name = parser.getName().toLowerCase();
                // The resource is handed over together with its note, then cleared so the next
                // resource element starts fresh.
                if ("resource".equals(name)) {
                    noteHandler.saveResource(currentNote, currentResource);
                    currentResource = null;
                } else if ("note".equals(name)) {
                    noteHandler.saveNote(currentNote);
                    currentNote = null;
                }
                break;
            case XmlPullParser.TEXT:
                break;
            }
            event = parser.next();
        }

    }

}
