package com.galvonor.forum.persistencelayer.bean;

import com.galvonor.forum.persistencelayer.interfaces.LocalForumTopics;

import javax.ejb.CreateException;

/**
 * The thread of the forum.
 */
public abstract class ForumThreadsBean extends ForumBaseStatusBean {

    /**
     * The topic which belongs to the thread.
     *
     * @return the relative forum topic.
     */
    public abstract LocalForumTopics getForumTopics();

    /**
     * The topic which belongs to the thread.
     *
     * @param forumTopics the relative forum topic.
     */
    public abstract void setForumTopics(LocalForumTopics forumTopics);

    /**
     * The subject of the thread.
     *
     * @return the subject of the thread.
     */
    public abstract String getSubject();

    /**
     * The subject of the thread.
     *
     * @param subject the subject of the thread.
     */
    public abstract void setSubject(String subject);

    /**
     * Creating method.
     *
     * @param statusId the statusId to create.
     * @param forumTopics the relative forum topic.
     * @param subject the subject of the thread.
     * @throws CreateException when unable to create.
     * @return the id of the new object.
     */
    public Long ejbCreate(long statusId, String subject, LocalForumTopics forumTopics) throws CreateException {
        // Generates the key and stores the status before the subject.
        create(statusId);
        setSubject(subject);
        // Null is required for container-managed persistence; the key is the id set by create.
        return null;
    }

    /**
     * when filling the data.
     *
     * @param statusId the statusId to create.
     * @param forumTopics the relative forum topic.
     * @param subject the subject of the thread.
     */
    public void ejbPostCreate(long statusId, String subject, LocalForumTopics forumTopics) {
        // The topic link is a relationship field that may only be set once the entity exists, so
        // forumTopics is ignored in ejbCreate and applied here.
        setForumTopics(forumTopics);
    }
}
