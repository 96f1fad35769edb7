package com.galvonor.forum;

/**
 *
 * This interface represents a visitor for the forum tree structure. For every
 * subclass of ForumElement, a corresponding abstract visit method is defined
 * in this interface.
 */
public interface ForumElementVisitor {

    /**
     * This method implements and defines the visitor behavior for the Topic
     * element of the forum tree structure.
     */
    public void visitTopic(Topic topic);

    /**
     * This method implements and defines the visitor behavior for the Thread
     * element of the forum tree structure
     */
    public void visitThread(Thread thread);

    /**
     * This method implements and defines the visitor behavior for the Post
     * element of the forum tree structure.
     */
    public void visitPost(Post post);

}
