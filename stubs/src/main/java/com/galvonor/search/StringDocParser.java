package com.galvonor.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: splits a text into lower-case words and counts them.
 */
public class StringDocParser {

    /**
     * Returns each word of the text with the number of times it stands there.
     */
    Map parse(String text) {
        Map counts = new HashMap();
        String[] words = (text == null ? "" : text.toLowerCase()).split("[^\\p{L}\\p{N}]+");
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() > 0) {
                Integer count = (Integer) counts.get(words[i]);
                counts.put(words[i], new Integer(count == null ? 1 : count.intValue() + 1));
            }
        }
        return counts;
    }
}
