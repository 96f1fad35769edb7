package com.galvonor.search;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: a document held in memory, with the name of the parser
 * that splits it into words.
 */
public class InMemoryLoc {

    private String text;

    private String parserName;

    public InMemoryLoc(String text, String parserName) {
        this.text = text;
        this.parserName = parserName;
    }

    String getText() {
        return text;
    }

    String getParserName() {
        return parserName;
    }
}
