package com.galvonor.search;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: finds the uids of the documents that hold a text's words.
 */
public interface SearchStrategy {

    SearchIterator search(String[] categories, String text, int buffer) throws SearchException;
}
