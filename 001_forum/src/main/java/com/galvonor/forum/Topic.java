package com.galvonor.forum;

import java.io.Serializable;
import java.util.Date;

/**
* A Topic is an organizational unit of a forum, holding threads and
* subtopics.
*/
public class Topic implements Serializable
{
    private long id = 0;
    private long forumId = 0;
    private long parentId = 0;
    private String name = "";
    private String description = "";
    private int numSubtopics = 0;
    private int numThreads = 0;
    private int totalPosts = 0;
    private Date createTime = null;
    private long lastPostId = 0;
    private long totalThreads = 0;
    private long totalSubtopics = 0;
    private String lastPostUsername;
    private Date lastPostTime;
    private long status;
    private long displayOrder;

    public Topic()
    {
    }

    public Topic(Topic topic)
    {
        id = topic.id;
        status = topic.status;
        forumId = topic.forumId;
        parentId = topic.parentId;
        name = topic.name;
        description = topic.description;
        displayOrder = topic.displayOrder;
        numSubtopics = topic.numSubtopics;
        numThreads = topic.numThreads;
        totalSubtopics = topic.totalSubtopics;
        totalThreads = topic.totalThreads;
        totalPosts = topic.totalPosts;
        lastPostId = topic.lastPostId;
        lastPostUsername = topic.lastPostUsername;
        lastPostTime = (topic.lastPostTime == null ? null : new Date(topic.lastPostTime.getTime()));
        createTime = (topic.createTime == null ? null : new Date(topic.createTime.getTime()));
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName());
        sb.append(" [ID=").append(id);
        sb.append(" STATUS=").append(status);
        sb.append(" FORUMID=").append(forumId);
        sb.append(" PARENTID=").append(parentId);
        sb.append(" NAME=").append(name);
        sb.append(" DESCRIPTION=").append(description);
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

    public long getId()
    {
        return id;
    }

    void setId(long id)
    {
        this.id = id;
    }

    public long getForumId()
    {
        return forumId;
    }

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

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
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
}
