package com.galvonor.forum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents an abstract Element of the forum tree, such as a
 * Topic, Thread or Post.
 */
public abstract class ForumElement implements Serializable {

    /**
     * The DB ID for this element.
     */
    private long id;

    /**
     * The text assigned to this element (i.e. Topic.name).
     */
    private String text;

    /**
     * Constructor to specify the name of the element. The ID is defaulted to
     * 0, indicating an element not persisted to the DB.
     *
     * It is perfectly acceptable for multiple elements to have the same name.
     */
    public ForumElement(String text) {
        this.text = text;
    }

    /**
     * Constructor to specify the ID and name of the element. Access to the
     * constructor is restricted to the package and subclasses.
     */
    protected ForumElement(long id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * Gets the DB ID of this element.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the DB ID of this element.
     */
    protected void setId(long id) {
        this.id = id;
    }

    /**
     * Gets the text assigned to this element.
     */
    public String getText() {
        return this.text;
    }

    /**
     * Sets the name for this element.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Accepts a common visitor pattern object to implement different
     * behaviors. For example, to generate XML.
     */
    public abstract void acceptVisitor(ForumElementVisitor visitor);

    /**
     * Hashes on text alone, which agrees with equals because equal elements always have equal
     * text. text must be non-null here.
     */
    public int hashCode() {
        return text.hashCode();
    }

    /**
     * Equal only when runtime class, id and text all match. Two unsaved elements (id 0) of one
     * class with the same text therefore compare equal. A null text on the other element throws
     * NullPointerException.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ForumElement) {
            ForumElement fe = (ForumElement) obj;
            return (fe.getClass() == getClass() && fe.getId() == this.id
                && fe.getText().equals(this.text));
        } else
            return false;
    }

    /**
     * Removes the elements with the given id from a Vector of ForumElements.
     */
    static void removeById(Vector elements, long id) {
        // Every matching element is removed, not just the first. Iterator.remove keeps the loop
        // valid while removing.
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            if (((ForumElement) iterator.next()).getId() == id) {
                iterator.remove();
            }
        }
    }
}
