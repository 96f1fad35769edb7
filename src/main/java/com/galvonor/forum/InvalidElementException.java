package com.galvonor.forum;

/**
 * This class represents a checked exception that is thrown when
 * a user attempts to perform some invalid operation on a forum
 * element.
 */
public class InvalidElementException extends ForumException {

    /**
     * Constructor with no message.
     */
    public InvalidElementException() {
        super();
    }

    /**
     * This constructor assigns a message to the exception.
     * @param message A message describing the operation that was attempted
     * that causes the exception.
     */
    public InvalidElementException(String message) {
        // The message goes to ForumException as given; no null check is made here, so null passes
        // through.
        super(message);
    }

}
