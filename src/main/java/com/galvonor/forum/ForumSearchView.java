package com.galvonor.forum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The results of a forum search, best first.
 */
public class ForumSearchView implements Serializable
{
    /**
     * Kept in the order add is called, so callers must add results best first for the iterator to
     * return them that way.
     */
    private Vector results = new Vector();

    void add(ForumSearchResult result)
    {
        results.add(result);
    }

    /**
     * @return an iterator of the ForumSearchResults of this view.
     */
    public Iterator iterator()
    {
        return results.iterator();
    }
}
