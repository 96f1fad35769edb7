package com.galvonor.util;

/**
 * Stand-in for the maker's com.galvonor.util.TCException, which no registry
 * serves: the checked base exception of ForumException.
 */
public class TCException extends Exception {

    public TCException() {
        super();
    }

    public TCException(String message) {
        super(message);
    }
}
