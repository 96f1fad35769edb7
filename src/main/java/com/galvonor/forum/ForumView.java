package com.galvonor.forum;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents a view of the forum being requested.
 * The returned element can be a topic, a thread or a post.
 */
public class ForumView implements Serializable {

    /**
     * The collection of elements that belong to this view.
     */
    private Vector elements;

    /**
     * The id of the forum this view is based on.
     */
    private long forumId;

    /**
     * The status for this view. Used to know if the forum is open or closed.
     */
    private long status;

    /**
     * Constructor that takes all of the information needed for this view.
     */
    public ForumView(long forumId, long status, Collection elements) {
        // A null collection is rejected; an empty one gives a view with no elements.
        if (elements == null) {
            throw new IllegalArgumentException("elements can not be null");
        }
        this.forumId = forumId;
        // Copied into a Vector of its own, so later changes to the caller's collection do not
        // alter this view; the elements themselves are shared.
        this.elements = new Vector();
        this.elements.addAll(elements);
        this.status = status;
    }

    /**
     * @return The id of the forum.
     */
    public long getForumId() {
        return forumId;
    }

    /**
     * Gets the status of this view.
     * 
     * @return The status of this view.
     */
    public long getStatus() {
        return status;
    }

    /**
     * Gets a iterator of this view, that can be used to traverse it.
     * 
     * @return A iterator of ForumElement belonging to this view.
     */
    public Iterator iterator() {
        return elements.iterator();

    }

    /**
     * Creates a XML representation of this <code>ForumView</code>.
     * 
     * @return A XML representation of this <code>ForumView</code>.
     */
    public String toXML() {
        String forumStr = "<forum id=\"" + getForumId() + "\">\n";

        // Each element appends its own subtree in iteration order, after the opening forum tag.
        ForumXMLAppender appender = new ForumXMLAppender(forumStr);
        Iterator i = this.elements.iterator();
        while (i.hasNext()) {
            ((ForumElement) i.next()).acceptVisitor(appender);
        }

        // Close up the "forum" tag
        return appender.getXML() + "</forum>";
    }

}
