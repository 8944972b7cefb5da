package com.eldarex.projectreader.XML;

import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads XML text into a tree of XMLElement and XMLContent.
 */
public class XMLParserManager {

    // Global debug tag.
    private final String TAG = "XMLParserManager";

    private final SAXParser parser;

    /**
     * Constructor
     * @throws ParserConfigurationException when no SAX parser can be configured
     * @throws SAXException when the SAX parser cannot be created
     */
    public XMLParserManager() throws ParserConfigurationException, SAXException {
        parser = SAXParserFactory.newInstance().newSAXParser();
    }

    /**
     * Parses the given XML text
     * @param xml The whole document as text
     * @return Returns true and the root element, or false and null when the text is not well-formed
     */
    public Pair<Boolean, XMLElement> deserialize(String xml) {
        // A UTF-8 byte order mark survives decoding as a leading character, which the parser rejects.
        if (xml.startsWith("\uFEFF")) {
            xml = xml.substring(1);
        }

        TreeBuilder treeBuilder = new TreeBuilder();
        try {
            parser.parse(new InputSource(new StringReader(xml)), treeBuilder);
        } catch (SAXException | IOException e) {
            Log.e(TAG, "Failed to parse XML: " + e.getMessage());
            return new Pair<>(false, null);
        }
        return new Pair<>(true, treeBuilder.root);
    }

    /**
     * Builds the tree from SAX events. The parser is not namespace aware, so qualified names are
     * reported as written: element names lose their prefix, attributes keep it (xml:lang).
     */
    private static class TreeBuilder extends DefaultHandler {

        private XMLElement root;
        private final ArrayDeque<XMLElement> openElements = new ArrayDeque<>();
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            addText();

            HashMap<String, XMLAttribute> elementAttributes = new LinkedHashMap<>();
            for (int i = 0; i < attributes.getLength(); i++) {
                elementAttributes.put(attributes.getQName(i), new XMLAttribute(attributes.getQName(i), attributes.getValue(i)));
            }
            XMLElement element = new XMLElement(qName.substring(qName.indexOf(':') + 1), elementAttributes);

            if (openElements.isEmpty()) {
                root = element;
            } else {
                openElements.peek().getElementChildren().add(element);
            }
            openElements.push(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            addText();
            openElements.pop();
        }

        /**
         * One run of text may arrive in several calls, so it is collected until the next tag.
         */
        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        private void addText() {
            if (text.length() > 0) {
                openElements.peek().getElementChildren().add(new XMLContent(text.toString()));
                text.setLength(0);
            }
        }
    }
}
