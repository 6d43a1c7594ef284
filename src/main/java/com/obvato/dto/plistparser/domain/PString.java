/*
 * Holds one string value exactly as given; getValue returns it unchanged.
 */
package com.obvato.dto.plistparser.domain;

/**
 * A plist &lt;string&gt;.
 */
public class PString extends PListObject {

    private String value;

    public PString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
