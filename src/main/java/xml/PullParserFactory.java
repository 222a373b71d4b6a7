package xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

/** Makes XML pull parsers for reading note documents, one a call. */
public class PullParserFactory {

    public XmlPullParser newParser() {
        return Xml.newPullParser();
    }
}
