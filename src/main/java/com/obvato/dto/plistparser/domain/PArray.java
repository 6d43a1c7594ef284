/*
 * Keeps items in the order add is called; the plist handler adds each finished child, so indices
 * follow document order.
 */
package com.obvato.dto.plistparser.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist &lt;array&gt;: its items in document order.
 */
public class PArray extends PListObject {

    private List<PListObject> items = new ArrayList<PListObject>();

    public void add(PListObject item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public PListObject get(int index) {
        return items.get(index);
    }
}
