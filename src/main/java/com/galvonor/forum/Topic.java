/*
 * Holds one forum topic's place in the hierarchy, its name and description, cached counts and
 * last-post details, plus in-memory lists of child topics and threads. The counters, forum and
 * parent ids, status and last-post fields have package-private setters, so code in this package
 * such as TopicDAO fills them when it reads a row. Name, description, display order and the child
 * lists can be set from anywhere. The description lives in the inherited text field through
 * getText and setText, and acceptVisitor hands the topic to a ForumElementVisitor.
 */
package com.galvonor.forum;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
* A Topic is an organizational unit of a forum, holding threads and
* subtopics.
*/
public class Topic extends ForumElement implements Serializable
{
    private long forumId = 0;
    /**
     * 0 means no parent: TopicDAO reads a NULL parent column as 0 and writes any value not above 0
     * back as NULL.
     */
    private long parentId = 0;
    private String name = "";
    private int numSubtopics = 0;
    private int numThreads = 0;
    private int totalPosts = 0;
    private Date createTime = null;
    private long lastPostId = 0;
    /**
     * Subtree totals as stored by TopicDAO.updateAggregates, unlike numSubtopics and numThreads,
     * which count direct children only.
     */
    private long totalThreads = 0;
    private long totalSubtopics = 0;
    private String lastPostUsername;
    private Date lastPostTime;
    private long status;
    private long displayOrder;
    private long lastPostUserId;
    /**
     * Filled through addSubtopic or setSubtopics; TopicDAO's row reader leaves both lists empty.
     */
    private Vector subtopics = new Vector();
    private Vector threads = new Vector();

    public Topic()
    {
        // Starts with an empty description; ids and counts keep their field defaults until set.
        super("");
    }

    /**
     * Every field is copied. The two lists are new Vectors holding the same element objects, so
     * adding or removing children on the copy leaves the original alone, but editing a shared
     * child affects both. Dates are cloned, so neither topic's times can be changed through the
     * other.
     */
    public Topic(Topic topic)
    {
        super(topic.getId(), topic.getDescription());
        status = topic.status;
        forumId = topic.forumId;
        parentId = topic.parentId;
        name = topic.name;
        displayOrder = topic.displayOrder;
        numSubtopics = topic.numSubtopics;
        numThreads = topic.numThreads;
        totalSubtopics = topic.totalSubtopics;
        totalThreads = topic.totalThreads;
        totalPosts = topic.totalPosts;
        lastPostId = topic.lastPostId;
        lastPostUsername = topic.lastPostUsername;
        lastPostUserId = topic.lastPostUserId;
        subtopics = new Vector(topic.subtopics);
        threads = new Vector(topic.threads);
        lastPostTime = (topic.lastPostTime == null ? null : new Date(topic.lastPostTime.getTime()));
        createTime = (topic.createTime == null ? null : new Date(topic.createTime.getTime()));
    }

    /**
     * Used for debug logging; unset fields such as a missing last-post time print as "null".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName());
        sb.append(" [ID=").append(getId());
        sb.append(" STATUS=").append(status);
        sb.append(" FORUMID=").append(forumId);
        sb.append(" PARENTID=").append(parentId);
        sb.append(" NAME=").append(name);
        sb.append(" DESCRIPTION=").append(getText());
        sb.append(" DISPLAYORDER=").append(displayOrder);
        sb.append(" LASTPOSTID=").append(lastPostId);
        sb.append(" LASTPOSTUSERNAME=").append(lastPostUsername);
        sb.append(" LASTPOSTTIME=").append(lastPostTime);
        sb.append(" NUMSUBTOPICS=").append(numSubtopics);
        sb.append(" NUMTHREADS=").append(numThreads);
        sb.append(" TOTALSUBTOPICS=").append(totalSubtopics);
        sb.append(" TOTALTHREADS=").append(totalThreads);
        sb.append(" TOTALPOSTS=").append(totalPosts);
        sb.append(" CREATETIME=").append(createTime);
        sb.append("]");
        return sb.toString();
    }

    public long getForumId()
    {
        return forumId;
    }

    /**
     * Package-private, like the other id and counter setters, so only code in this package can
     * change it.
     */
    void setForumId(long forumId)
    {
        this.forumId = forumId;
    }

    public long getParentId()
    {
        return parentId;
    }

    void setParentId(long parentId)
    {
        this.parentId = parentId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Description and the inherited text are one value; there is no separate field.
     */
    public String getDescription()
    {
        return getText();
    }

    public void setDescription(String description)
    {
        setText(description);
    }

    public int getNumSubtopics()
    {
        return numSubtopics;
    }

    void setNumSubtopics(int numSubtopics)
    {
        this.numSubtopics = numSubtopics;
    }

    public int getNumThreads()
    {
        return numThreads;
    }

    void setNumThreads(int numThreads)
    {
        this.numThreads = numThreads;
    }

    public int getTotalPosts()
    {
        return totalPosts;
    }

    void setTotalPosts(int totalPosts)
    {
        this.totalPosts = totalPosts;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public long getLastPostId()
    {
        return lastPostId;
    }

    void setLastPostId(long lastPostId)
    {
        this.lastPostId = lastPostId;
    }

    public long getTotalThreads()
    {
        return totalThreads;
    }

    void setTotalThreads(long totalThreads)
    {
        this.totalThreads = totalThreads;
    }

    public long getTotalSubtopics()
    {
        return totalSubtopics;
    }

    void setTotalSubtopics(long totalSubtopics)
    {
        this.totalSubtopics = totalSubtopics;
    }

    public String getLastPostUsername()
    {
        return lastPostUsername;
    }

    void setLastPostUsername(String lastPostUsername)
    {
        this.lastPostUsername = lastPostUsername;
    }

    public Date getLastPostTime()
    {
        return lastPostTime;
    }

    void setLastPostTime(Date lastPostTime)
    {
        this.lastPostTime = lastPostTime;
    }

    public long getStatus()
    {
        return status;
    }

    void setStatus(long status)
    {
        this.status = status;
    }

    public long getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(long displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public long getLastPostUserId()
    {
        return lastPostUserId;
    }

    void setLastPostUserId(long lastPostUserId)
    {
        this.lastPostUserId = lastPostUserId;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this topic.
     */
    public Vector getSubtopics()
    {
        return subtopics;
    }

    /**
     * Keeps the caller's Vector itself, so later changes the caller makes to it show through this
     * topic.
     */
    public void setSubtopics(Vector subtopics)
    {
        this.subtopics = subtopics;
    }

    public void addSubtopic(Topic subtopic)
    {
        subtopics.add(subtopic);
    }

    /**
     * Delegates to the inherited removeById with the child-topic list.
     */
    public void removeSubtopic(long id)
    {
        removeById(subtopics, id);
    }

    public Vector getThreads()
    {
        return threads;
    }

    public void setThreads(Vector threads)
    {
        this.threads = threads;
    }

    public void addThread(Thread thread)
    {
        threads.add(thread);
    }

    public void removeThread(long id)
    {
        removeById(threads, id);
    }

    /**
     * Double dispatch: the visitor's topic-specific method receives this object.
     */
    public void acceptVisitor(ForumElementVisitor visitor)
    {
        visitor.visitTopic(this);
    }
}
