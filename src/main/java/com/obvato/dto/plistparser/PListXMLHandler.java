package com.obvato.dto.plistparser;

import com.obvato.dto.plistparser.domain.PArray;
import com.obvato.dto.plistparser.domain.PDict;
import com.obvato.dto.plistparser.domain.PList;
import com.obvato.dto.plistparser.domain.PListObject;
import com.obvato.dto.plistparser.domain.PString;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SAX handler that builds a PList from an XML plist with dict, array, key and string elements.
 * Other elements are skipped. It starts afresh with each document, so one handler can parse
 * several files in a row.
 */
public class PListXMLHandler extends DefaultHandler {

    private PList plist;
    /**
     * Open dicts and arrays, innermost on top; empty between top-level values.
     */
    private Deque<PListObject> stack = new ArrayDeque<PListObject>();
    /** Keys waiting for their value, one for each open dict. */
    private Deque<String> keys = new ArrayDeque<String>();
    private StringBuilder text = new StringBuilder();

    public PList getPlist() {
        return plist;
    }

    @Override
    public void startDocument() {
        plist = null;
        stack.clear();
        keys.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace-aware, so qName is used then.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        // Cleared at every start tag so text between a container's children is not carried into
        // the next value.
        text.setLength(0);
        if ("dict".equals(name)) {
            stack.push(new PDict());
            // Placeholder so the pop at the end of a key always has an entry to replace; a value
            // before any key is stored under "".
            keys.push("");
        } else if ("array".equals(name)) {
            stack.push(new PArray());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several calls, so the pieces are joined.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.length() == 0 ? qName : localName;
        if ("key".equals(name)) {
            keys.pop();
            // Keys are trimmed; string values are kept exactly as read.
            keys.push(text.toString().trim());
        } else if ("string".equals(name)) {
            attach(new PString(text.toString()));
        } else if ("dict".equals(name)) {
            // The dict's own key is dropped before attach, so attach sees the parent's pending
            // key.
            keys.pop();
            attach(stack.pop());
        } else if ("array".equals(name)) {
            // Popped before attach runs, so attach peeks at the parent.
            attach(stack.pop());
        }
        text.setLength(0);
    }

    /**
     * Adds a finished value to the open dict (under its pending key) or array, or makes it the
     * root when nothing is open.
     */
    private void attach(PListObject value) {
        PListObject parent = stack.peek();
        if (parent instanceof PDict) {
            ((PDict) parent).put(keys.peek(), value);
        } else if (parent instanceof PArray) {
            ((PArray) parent).add(value);
        } else {
            // A later top-level value replaces an earlier one.
            plist = new PList(value);
        }
    }
}
