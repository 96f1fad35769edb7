package com.galvonor.forum;

/**
 * This class represents an enumerated list of possible status values for each
 * element in the forum.
 */
public class ForumElementStatus {

    /**
     * This static variable can be used to identify an element in the database
     * as active.
     */
    public static final long ACTIVE = 1;

    /**
     * This static variable can be used to identify an element in the database
     * as deleted.
     */
    public static final long DELETED = 0;

    /**
     * Private constructor to prevent instantiation.
     */
    private ForumElementStatus() {
    }

}
