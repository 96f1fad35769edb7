package com.galvonor.forum.persistencelayer.bean;

import com.galvonor.forum.persistencelayer.interfaces.LocalForumTemplate;

import javax.ejb.CreateException;

/**
 * <p>
 * It is the entity bean for the template_tpc table, which holds the topic templates with their name, text and parent
 * topic id.
 * </p>
 *
 */
public abstract class ForumTemplateTpcBean extends ForumBaseEntityBean {


    /**
     * <p>
     * Get the id of the topic eligible to display.
     * </p>
     *
     * @return the id of the topic eligible to display.
     */
    public abstract Long getParentTopicId();

    /**
     * <p>
     * Set the id of the topic eligible to display.
     * </p>
     *
     * @param parentTopicId
     *            the id of the topic eligible to display.
     */
    public abstract void setParentTopicId(Long parentTopicId);

    /**
     * <p>
     * Get the name of the template.
     * </p>
     *
     * @return the name of the template.
     */
    public abstract String getTopicName();

    /**
     * <p>
     * Set the name of the template.
     * </p>
     *
     * @param topicName
     *            the name of the template.
     */
    public abstract void setTopicName(String topicName);

    /**
     * <p>
     * Get the text of the template.
     * </p>
     *
     * @return the text of the template.
     */
    public abstract String getTopicText();

    /**
     * <p>
     * Set the text of the template.
     * </p>
     *
     * @param topicText
     *            the text of the template.
     */
    public abstract void setTopicText(String topicText);

    /**
     * <p>
     * Get the forum template of the record.
     * </p>
     *
     * @return the forum template of the record.
     */
    public abstract LocalForumTemplate getForumTemplate();

    /**
     * <p>
     * Set the forum template of the record.
     * </p>
     *
     * @param forumTemplate
     *            the forum template of the record.
     */
    public abstract void setForumTemplate(LocalForumTemplate forumTemplate);

    /**
     * <p>
     * Returns the primary key.
     * </p>
     *
     * @return the primary key.
     * @param parentTopicId
     *            the id of the topic eligible to display.
     * @param topicName
     *            the name of the template.
     * @param topicText
     *            the text of the template.
     * @param forumTemplate
     *            the forum template of the record.
     * @throws CreateException
     *             exception occurs on creation.
     */
    public Long ejbCreate(Long parentTopicId, String topicName,
            String topicText, LocalForumTemplate forumTemplate)
            throws CreateException {
        // The record gets a generated id, not one derived from the parent topic or the template.
        setPrimaryKey();
        // parentTopicId is a boxed Long, so a null parent is stored as given.
        setParentTopicId(parentTopicId);
        setTopicName(topicName);
        setTopicText(topicText);
        // Null is required for container-managed persistence; the key is the id set by
        // setPrimaryKey, and forumTemplate is ignored until ejbPostCreate.
        return null;
    }

    /**
     * <p>
     * Set the forum template of the record.
     * </p>
     *
     * @param forumTemplate
     *            the forum template of the record.
     * @param topicText
     *            the text of the template.
     * @param topicName
     *            the name of the template.
     * @param parentTopicId
     *            the id of the topic eligible to display.
     */
    public void ejbPostCreate(Long parentTopicId, String topicName,
            String topicText, LocalForumTemplate forumTemplate) {
        // The template link is a relationship field, which the container allows only after the
        // entity exists. That is why forumTemplate is ignored in ejbCreate and set here, once the
        // record and its key are in place.
        setForumTemplate(forumTemplate);
    }
}
