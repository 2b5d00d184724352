package com.orange.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Stands in, under Robolectric, for the native (expat) SAX parser behind android.util.Xml.parse(String,
 * ContentHandler), which the host does not load; the JDK's namespace-aware SAX parser does the same work.
 */
@Implements(Xml.class)
public class ShadowSaxXml {

    @Implementation
    protected static void parse(String pXml, ContentHandler pHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(pHandler);
            reader.parse(new InputSource(new StringReader(pXml)));
        } catch (ParserConfigurationException | IOException e) {
            throw new SAXException(e);
        }
    }
}
