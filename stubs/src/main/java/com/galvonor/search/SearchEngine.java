package com.galvonor.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: holds the strategies and document parsers by name.
 */
public class SearchEngine {

    private Map strategies = new HashMap();

    private Map parsers = new HashMap();

    public void addStrategy(String name, Object strategy) {
        strategies.put(name, strategy);
    }

    public void addDocParser(String name, StringDocParser parser) {
        parsers.put(name, parser);
    }

    public IndexStrategy getIndexStrategy(String name) {
        Object strategy = strategies.get(name);
        return strategy instanceof IndexStrategy ? (IndexStrategy) strategy : null;
    }

    public SearchStrategy getSearchStrategy(String name) {
        Object strategy = strategies.get(name);
        return strategy instanceof SearchStrategy ? (SearchStrategy) strategy : null;
    }

    StringDocParser getDocParser(String name) {
        return (StringDocParser) parsers.get(name);
    }
}
