package com.galvonor.forum;

/**
 * This class represents an enumerated list of possible template types to use
 * for a ForumTemplate.
 */
public class TemplateType {

    /**
     * This static variable can be used to define a template as a collaboration
     * type.
     */
    public static final long COLLABORATION = 0;

    /**
     * This static variable can be used to define a template as a specification
     * type.
     */
    public static final long SPECIFICATION = 1;

    /**
     * Private constructor to prevent instantiation.
     */
    private TemplateType() {
    };

}
