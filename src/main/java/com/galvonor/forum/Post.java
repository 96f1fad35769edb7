/*
 * Post data shared by the forum classes, which also tracks attachments in two lists: the current
 * ones and the ones removed. addAttachment, removeAttachment and clearAttachments move entries
 * between these lists, so the removed ones stay readable through getDeletedAttachments.
 */
package com.galvonor.forum;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides Post data.
 */
public class Post extends ForumElement implements Serializable
{
    private long threadId = 0;
    private long userId = 0; 
    private String username = null;
    private java.util.Date createTime = null;
    private long parentPostId;
    private long status;
    private List attachments = new LinkedList();
    private List deletedAttachments = new LinkedList();

    public Post()
    {
        super(null);
    }

    /**
     * Create a new post object based on snapshot of post
     * passed in.
     * @param post the post
     */ 
    public Post(Post post)
    {
        // The date is copied and both lists are new, but the attachment objects in them are shared
        // with the source post.
        super(post.getId(), post.getText());
        this.status = post.status;
        this.threadId = post.threadId;
        this.userId = post.userId;
        this.username = post.username;
        this.createTime = (post.createTime == null) ? null : 
            new Date(post.createTime.getTime());
        this.parentPostId = post.parentPostId;
        this.attachments = new LinkedList();
        this.attachments.addAll(post.attachments);
        this.deletedAttachments = new LinkedList();
        this.deletedAttachments.addAll(post.deletedAttachments); 
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName());
        sb.append(" [ID=").append(getId());
        sb.append(" STATUS=").append(status);
        sb.append(" THREADID=").append(threadId);
        sb.append(" USERID=").append(userId);
        sb.append(" USERNAME=").append(username);
        sb.append(" PARENTPOSTID=").append(parentPostId);
        sb.append(" CREATETIME=").append(createTime);
        // Text longer than 50 characters is cut to its first 50.
        sb.append(" TEXT=").append(getText() != null && getText().length() > 50 ? 
            getText().substring(0, 50) : getText());
        sb.append("]");
        return sb.toString();
    }

    public long getThreadId() 
    {
        return this.threadId;
    }

    void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    public long getUserId() 
    {
        return this.userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public String getUsername() 
    {
        return this.username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public java.util.Date getCreateTime() 
    {
        return this.createTime;
    }

    void setCreateTime(java.util.Date createTime)
    {
        this.createTime = createTime;
    }

    public long getParentPostId()
    {
        return this.parentPostId;
    }

    void setParentPostId(long parentPostId)
    {
        this.parentPostId = parentPostId;
    }

    public long getStatus()
    {
        return this.status;
    }

    void setStatus(long status)
    {
        this.status = status;  
    }


    /**
     * The attachment is also taken off the deleted list, so removing and then re-adding it leaves
     * it only in the current list. Duplicates are not checked, so the same attachment can be added
     * twice.
     */
    public void addAttachment(Attachment att)
    {
        attachments.add(att);
        deletedAttachments.remove(att);
    }


    /**
     * List.remove drops the first equal entry. Only an actual removal is recorded as deleted, and
     * the return value says whether one happened.
     */
    public boolean removeAttachment(Attachment att)
    {
        boolean result = attachments.remove(att);
        if (result)
            deletedAttachments.add(att);
        
        return result;
    }


    /**
     * Moves every current attachment onto the deleted list and replaces the current list with a
     * new empty one, so an iterator taken earlier still walks the old list.
     */
    public void clearAttachments()
    {
        deletedAttachments.addAll(attachments);
        attachments = new LinkedList();
    }


    public Iterator attachmentIterator()
    {
        return attachments.iterator();
    }


    public int numAttachments()
    {
        return attachments.size();
    }


    /**
     * Stores the given list itself and leaves the deleted list unchanged.
     */
    void setAttachments(List attachments)
    {
        this.attachments = attachments;
    }


    List getDeletedAttachments()
    {
        // Returns the live list, not a copy.
        return this.deletedAttachments;
    }

    public void acceptVisitor(ForumElementVisitor visitor)
    {
        visitor.visitPost(this);
    }
}
