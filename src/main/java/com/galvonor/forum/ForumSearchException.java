package com.galvonor.forum;

/**
 * Base class for generic forum search exceptions
 */
public class ForumSearchException extends ForumException 
{
    /**
     * Subclass of ForumException, so forum-wide handlers also catch search failures.
     */
    public ForumSearchException() 
    {
        super();
    }

    public ForumSearchException(String message) 
    {
        super(message);
    }
}
