package com.eldarex.projectreader.XML.Classes;

/**
 * One attribute of an element, named by its qualified name as written, e.g. "xml:lang".
 */
public class XMLAttribute {

    private final String name;
    private final String value;

    /**
     * Constructor
     * @param name The qualified name of the attribute
     * @param value The attribute value, with entities already resolved
     */
    public XMLAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
