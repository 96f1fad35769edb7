package com.galvonor.forum.persistencelayer.bean;

import com.galvonor.forum.persistencelayer.interfaces.LocalForumMaster;

import javax.ejb.CreateException;

/**
 * The topic of the forum.
 */
public abstract class ForumTopicsBean extends ForumBaseStatusBean {

    /**
     * The forum to which the topic belongs.
     *
     * @return the relative forum.
     */
    public abstract LocalForumMaster getForumMaster();

    /**
     * The forum to which the topic belongs.
     *
     * @param forumMaster the relative forum.
     */
    public abstract void setForumMaster(LocalForumMaster forumMaster);

    /**
     * The name of the topic.
     *
     * @return the name of the topic.
     */
    public abstract String getTopicName();

    /**
     * The name of the topic.
     *
     * @param topicName the name to set.
     */
    public abstract void setTopicName(String topicName);

    /**
     * The text of the topic.
     *
     * @return the text of the topic.
     */
    public abstract String getTopicText();

    /**
     * The topic text.
     *
     * @param topicText the text to set.
     */
    public abstract void setTopicText(String topicText);

    /**
     * The parent topic.
     *
     * @return the topic id.
     */
    public abstract Long getParentTopicId();

    /**
     * The parent topic.
     *
     * @param parentTopicId the parent topic id.
     */
    public abstract void setParentTopicId(Long parentTopicId);

    /**
     * Creating method.
     *
     * @param parentTopicId the parent topic id.
     * @param topicName the name of the topic.
     * @param topicText the text of the topic.
     * @param forumMaster the forum to which the topic belong.
     * @param statusId the status id to create.
     * @throws CreateException when unable to create.
     * @return the id of the new object.
     */
    public Long ejbCreate(Long parentTopicId, String topicName, String topicText,
        LocalForumMaster forumMaster, long statusId) throws CreateException {
        // Generates the key and stores the status before the topic fields; if no id can be
        // generated, nothing else is set.
        create(statusId);
        // parentTopicId is a boxed Long, so a null parent is stored as given.
        setParentTopicId(parentTopicId);
        setTopicName(topicName);
        setTopicText(topicText);
        // Null is required for container-managed persistence; the container takes the key from the
        // id set by create.
        return null;
    }

    /**
     * when filling the data.
     *
     * @param parentTopicId the parent topic id.
     * @param topicName the name of the topic.
     * @param topicText the text of the topic.
     * @param forumMaster the forum to which the topic belong.
     * @param statusId the status id to create.
     */
    public void ejbPostCreate(Long parentTopicId, String topicName, String topicText,
        LocalForumMaster forumMaster, long statusId) {
        // The forum link is a relationship field, which may only be set after creation, so
        // forumMaster is ignored in ejbCreate and applied here.
        setForumMaster(forumMaster);
    }
}
