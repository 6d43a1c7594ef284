package com.obvato.dto.plistparser.domain;

/**
 * A parsed plist document: the object inside &lt;plist&gt;.
 */
public class PList {

    private PListObject rootElement;

    /**
     * The handler passes the outermost finished value here.
     */
    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
