package com.galvonor.search;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: a document that could not be indexed.
 */
public class IndexingException extends Exception {

    public IndexingException(String message) {
        super(message);
    }
}
