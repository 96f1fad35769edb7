package com.galvonor.forum;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A forum thread. Its subject is kept as the ForumElement text, and the status, post count and
 * first and last post are filled from forum_threads.
 */
public class Thread extends ForumElement implements Serializable
{
    /**
     * Used for logging
     */

    private static Logger log = Logger.getLogger(Thread.class);
    
    private long topicId = 0;
    private Date createTime = null;
    /**
     * Holds forum_threads.num_posts as loaded. addPost does not change it.
     */
    private int numPosts = 0;
    private long initialPostId = 0;
    private long lastPostId = 0;
    private String lastPostUsername;
    private Date lastPostTime;
    /**
     * ThreadDAO finders skip rows whose status_id is 0, so a loaded thread never holds 0 here.
     */
    private long status;
    private String initialPostUsername;
    private long lastPostUserId;
    /**
     * Starts empty and is not filled by ThreadDAO.
     */
    private Vector posts = new Vector();
    
    /**
     * Construct a default Thread.
     */

    public Thread() { super(""); }
    
    /**
     * Copy constructor; the dates are copied, not shared.
     */
     
    public Thread(Thread copyMe)
    {
        super(copyMe.getId(), copyMe.getSubject());
        this.status = copyMe.status;
        this.topicId = copyMe.topicId;
        this.createTime = copyMe.createTime == null ? null : new Date(copyMe.createTime.getTime());
        this.initialPostId = copyMe.initialPostId;
        this.initialPostUsername = copyMe.initialPostUsername;
        this.lastPostId = copyMe.lastPostId;
        this.lastPostUsername = copyMe.lastPostUsername;
        this.lastPostUserId = copyMe.lastPostUserId;
        // The list is new but holds the same Post objects, so a change to a post is seen through
        // both threads.
        this.posts = new Vector(copyMe.posts);
        this.lastPostTime = copyMe.lastPostTime == null ? null : new Date(copyMe.lastPostTime.getTime());
        this.numPosts = copyMe.numPosts;
    }
    
    /**
     * Return the string representation of this object
     */

    public String toString()
    {
        // Printed in the resync job's START and FINISH lines and in ThreadDAO debug logging.
        StringBuffer ret = new StringBuffer();
        ret.append(getClass().getName());
        ret.append(" [ID=").append(getId());
        ret.append(" STATUS=").append(this.status);
        ret.append(" TOPICID=").append(this.topicId);
        ret.append(" SUBJECT=").append(getText());
        ret.append(" INITIALPOSTID=").append(this.initialPostId);
        ret.append(" INITIALPOSTUSERNAME=").append(this.initialPostUsername);
        ret.append(" LASTPOSTID=").append(this.lastPostId);
        ret.append(" LASTPOSTUSERNAME=").append(this.lastPostUsername);
        ret.append(" LASTPOSTTIME=").append(this.lastPostTime);
        ret.append(" NUMPOSTS=").append(this.numPosts);
        ret.append(" CREATETIME=").append(this.createTime);
        ret.append("]");
        return ret.toString();
    }
    
    /**
     * Return the topic id of this object
     */

    public long getTopicId()
    {
        return this.topicId;
    }    
    
    /**
     * Set the topic id of this object.
     *
     * @param topicId the topic id of this object
     */

    void setTopicId(long topicId)
    {
        this.topicId = topicId;
    }
    
    /**
     * Return the Subject of this object
     */

    public String getSubject()
    {
        // The subject has no field of its own; it is the ForumElement text.
        return getText();
    }    
    
    /**
     * Set the Subject of this object.
     *
     * @param subject the Subject of this object
     */

    public void setSubject(String subject)
    {
        setText(subject);
    }
    
    /**
     * Return the create time of this object
     */

    public Date getCreateTime()
    {
        return this.createTime;
    }    
    
    /**
     * Set the create time of this object.
     *
     * @param createTime the create time of this object
     */

    void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }
    
    /**
     * Return the number of posts in this object
     */

    public int getNumPosts()
    {
        return this.numPosts;
    }    
    
    /**
     * Set the number of posts in this object.
     *
     * @param numPosts the number of posts in this object
     */

    void setNumPosts(int numPosts)
    {
        this.numPosts = numPosts;
    }
    
    /**
     * Return the initial post id of this object
     */

    public long getInitialPostId()
    {
        return this.initialPostId;
    }    
    
    /**
     * Set the initial post id of this object.
     *
     * @param initialPostId the initial post id of this object
     */

    void setInitialPostId(long initialPostId)
    {
        this.initialPostId = initialPostId;
    }
    
    /**
     * Return the last post id of this object
     */

    public long getLastPostId()
    {
        return this.lastPostId;
    }    
    
    /**
     * Set the last post id of this object.
     *
     * @param lastPostId the last post id of this object
     */

    void setLastPostId(long lastPostId)
    {
        this.lastPostId = lastPostId;
    }
    
    /**
     * Return the last post username of this object
     */

    public String getLastPostUsername()
    {
        return this.lastPostUsername;
    }    
    
    /**
     * Set the last post username of this object.
     *
     * @param lastPostUsername the last post username of this object
     */

    void setLastPostUsername(String lastPostUsername)
    {
        this.lastPostUsername = lastPostUsername;
    }
    
    /**
     * Return the last post time of this object
     */

    public Date getLastPostTime()
    {
        return this.lastPostTime;
    }    
    
    /**
     * Set the last post time of this object.
     *
     * @param lastPostTime the last post time of this object
     */

    void setLastPostTime(Date lastPostTime)
    {
        this.lastPostTime = lastPostTime;
    }
    
    /**
     * Return the status of this object
     */

    public long getStatus()
    {
        return this.status;
    }    
    
    /**
     * Set the status of this object.
     *
     * @param status the status of this object
     */

    void setStatus(long status)
    {
        this.status = status;
    }
    
    /**
     * Return the initial post username of this object
     */

    public String getInitialPostUsername()
    {
        return this.initialPostUsername;
    }    
    
    /**
     * Set the initial post username of this object.
     *
     * @param initialPostUsername the initial post username of this object
     */

    void setInitialPostUsername(String initialPostUsername)
    {
        this.initialPostUsername = initialPostUsername;
    }
    
    public long getLastPostUserId()
    {
        return this.lastPostUserId;
    }

    void setLastPostUserId(long lastPostUserId)
    {
        this.lastPostUserId = lastPostUserId;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this thread.
     */
    public Vector getPosts()
    {
        return this.posts;
    }

    /**
     * Stores the given list itself, so later changes to it show up in this thread.
     */
    public void setPosts(Vector posts)
    {
        this.posts = posts;
    }

    public void addPost(Post post)
    {
        this.posts.add(post);
    }

    public void removePost(long id)
    {
        removeById(this.posts, id);
    }

    /**
     * Dispatches to the visitor's thread-specific method.
     */
    public void acceptVisitor(ForumElementVisitor visitor)
    {
        visitor.visitThread(this);
    }
}
