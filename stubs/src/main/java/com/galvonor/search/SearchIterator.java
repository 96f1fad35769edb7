package com.galvonor.search;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: the uids a search found, best first.
 */
public class SearchIterator {

    private Iterator uids;

    SearchIterator(List uids) {
        this.uids = uids.iterator();
    }

    public boolean hasNext() {
        return uids.hasNext();
    }

    public long next() {
        return ((Long) uids.next()).longValue();
    }

    public void close() {
    }
}
