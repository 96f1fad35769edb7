package com.galvonor.forum;

/**
 * This class represents a checked exception that is thrown when a user attempts
 * to perform some operation on a closed forum.
 */
public class ClosedForumException extends ForumException {

    /**
     * Constructor with no message.
     */
    public ClosedForumException() {
        super();
    }

    /**
     * This constructor assigns a message to the exception.
     * 
     * @param message
     *            A message describing the operation that was attempted that
     *            caused the exception.
     */
    public ClosedForumException(String message) {
        // The message goes to ForumException as given; no null check is made here, so null passes
        // through.
        super(message);
    }

}
