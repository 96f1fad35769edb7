package com.galvonor.search;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: puts documents into the index and takes them out.
 */
public interface IndexStrategy {

    void indexDoc(String[] categories, long uid, InMemoryLoc loc) throws IndexingException;

    void deleteIdentifier(long uid);
}
