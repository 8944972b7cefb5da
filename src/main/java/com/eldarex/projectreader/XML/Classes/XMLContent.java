package com.eldarex.projectreader.XML.Classes;

/**
 * One piece of an element's content, kept in document order. A plain XMLContent holds character
 * data; child elements are XMLElement, which extends this class.
 */
public class XMLContent {

    private final String text;

    /**
     * Constructor
     * @param text The character data exactly as read, whitespace included
     */
    public XMLContent(String text) {
        this.text = text;
    }

    /**
     * Returns the character data of this content
     * @return Returns the raw text, not trimmed
     */
    public String getInnerText() {
        return text;
    }

    /**
     * Returns this content written back as markup
     * @return Returns the text with the markup characters escaped
     */
    public String toSerializedString() {
        return escape(text);
    }

    /**
     * Escapes the characters that would otherwise be read as markup, in text and in quoted
     * attribute values alike.
     */
    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
