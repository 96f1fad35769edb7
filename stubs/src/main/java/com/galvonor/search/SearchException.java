package com.galvonor.search;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: a search that failed.
 */
public class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }
}
