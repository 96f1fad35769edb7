package com.galvonor.forum.persistencelayer.bean;

import com.galvonor.forum.persistencelayer.interfaces.LocalForumThreads;

import java.sql.Timestamp;

import javax.ejb.CreateException;

/**
 * The forum message posts.
 */
public abstract class ForumPostsBean extends ForumBaseStatusBean {

    /**
     * The time of the post.
     *
     * @return the post time.
     */
    public abstract Timestamp getPostTime();

    /**
     * The time of the post.
     *
     * @param postTime the post time.
     */
    public abstract void setPostTime(Timestamp postTime);

    /**
     * The forum post text.
     *
     * @return the text attribute.
     */
    public abstract String getPostText();

    /**
     * The forum post text.
     *
     * @param postText the text attribute.
     */
    public abstract void setPostText(String postText);

    /**
     * The forum thread implementation.
     *
     * @return the forum thread.
     */
    public abstract LocalForumThreads getForumThreads();

    /**
     * The property of the forum thread.
     *
     * @param forumThreads the relative forum thread.
     */
    public abstract void setForumThreads(LocalForumThreads forumThreads);

    /**
     * The forum post loginId.
     *
     * @return the loginId attribute.
     */
    public abstract long getLoginId();

    /**
     * The forum post loginId.
     *
     * @param loginId the loginId attribute.
     */
    public abstract void setLoginId(long loginId);

    /**
     * Creating method.
     *
     * @param loginId the login id of the user.
     * @param statusId the relative status id.
     * @param postTime the posting time.
     * @param postText the post text.
     * @param threads the thread beloged to.
     * @return the id of the new object.
     * @throws CreateException when unable to create.
     */
    public Long ejbCreate(long loginId,
        long statusId, Timestamp postTime, String postText, LocalForumThreads threads) throws CreateException {
        // The generated id and the status are assigned before the post fields; a failure here
        // leaves the post fields unset.
        create(statusId);
        setLoginId(loginId);
        setPostTime(postTime);
        setPostText(postText);
        // Null is required for container-managed persistence; the container takes the key from the
        // id set by create.
        return null;
    }

    /**
     * when filling the data.
     *
     * @param loginId the login id of the user.
     * @param statusId the relative status id.
     * @param postTime the posting time.
     * @param postText the post text.
     * @param threads the thread beloged to.
     */
    public void ejbPostCreate(long loginId,
        long statusId, Timestamp postTime, String postText, LocalForumThreads threads) {
        // The thread link is a relationship field, which can only be set once the entity exists.
        // That is why threads is ignored in ejbCreate and applied here, after the container has
        // stored the record.
        setForumThreads(threads);
    }
}
