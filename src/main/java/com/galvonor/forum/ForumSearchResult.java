/*
 * Holds one search hit: the path from its forum down to the matching element, plus the searched
 * text.
 */
package com.galvonor.forum;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * Used for showing search results.
 */
public class ForumSearchResult implements Serializable
{
    private Vector path;
    private String text;

    /**
     * The path is copied into a new Vector, so later changes to the caller's list don't appear
     * here; a null path is rejected.
     */
    public ForumSearchResult(Collection path, String text)
    {
        if (path != null)
        {
            this.path = new Vector(path);
            this.text = text;
        }
        else
            throw new IllegalArgumentException("path can not be null");
    }

    public String getText()
    {
        return text;
    }

    public Collection getPath()
    {
        return path;
    }

}
