package com.galvonor.forum;

import com.galvonor.util.TCException;

/**
 * Base class for all forum exceptions
 */
public class ForumException extends TCException 
{
    /**
     * Extends TCException, so handlers catching TCException also receive forum errors.
     */
    public ForumException() 
    {
        super();
    }

    public ForumException(String message) 
    {
        super(message);
    }
}
