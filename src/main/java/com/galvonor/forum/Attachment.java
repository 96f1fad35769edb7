/*
 * Serializable value object for one attachment of a post: its id, the id of the owning post, a
 * display name and a URL. Both ids start at 0 and have package-private setters, so only code in
 * com.galvonor.forum can assign them.
 */
package com.galvonor.forum;

import java.io.Serializable;

/**
 * An attachment of a post: a named link to a file.
 */
public class Attachment implements Serializable
{
    private long id = 0;
    private long postId = 0;
    private String name;
    private String url;

    public Attachment()
    {
    }

    public long getId()
    {
        return id;
    }

    void setId(long id)
    {
        this.id = id;
    }

    public long getPostId()
    {
        return postId;
    }

    void setPostId(long postId)
    {
        this.postId = postId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
