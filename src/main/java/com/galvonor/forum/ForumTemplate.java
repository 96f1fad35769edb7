package com.galvonor.forum;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

/**
 * This class represents a template that could be used to create topics. Every
 * template has an id, text and a type. Additionally, it has a collection of
 * template topics used to create topics based on that specific template.
 */
public class ForumTemplate implements Serializable {

    /**
     * The id of the template.
     */
    private long id;

    /**
     * The text of the template.
     */
    private String text;

    /**
     * The type of this template. Can be set using one of the definition from
     * TemplateType.
     */
    private long templateType;

    /**
     * The template topics used to create the topics.
     */
    private Collection topics;

    /**
     * Constructor to specify the text and template type of the template. Use
     * extreme caution with this constructor because it has no way of
     * preventing multiple elements from being created with the same name.
     * 
     * @param text
     *            The text of the template, can not be null
     * @param templateType
     *            The type of the template.
     * @throws IllegalArgumentException
     *             if the text is null.
     */
    public ForumTemplate(String text, long templateType) {
        // Only this constructor rejects a null text; equals and hashCode call methods on text and
        // would throw if it were null.
        if (text == null) {
            throw new IllegalArgumentException("text can not be null");
        }
        this.text = text;
        this.templateType = templateType;
        // A HashSet keeps each equal topic once, so adding a duplicate leaves the collection
        // unchanged.
        this.topics = new HashSet();
    }

    /**
     * Constructor to specify the ID, text and template type of the template.
     * Access to the constructor is restricted to the package and subclasses.
     * 
     * @param id
     *            The id of the template.
     * @param text
     *            The text of the template.
     * @param templateType
     *            The type of the template.
     */
    protected ForumTemplate(long id, String text, long templateType) {
        // The id is stored as given here, while the public constructor leaves it at 0 until setId
        // is called.
        this.id = id;
        this.text = text;
        this.templateType = templateType;
        this.topics = new HashSet();
    }

    /**
     * Gets the ID of this template.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the ID of this template. Can not be accessed by the user of this
     * class.
     */
    protected void setId(long id) {
        this.id = id;
    }

    /**
     * Gets the text of this template.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text for this template.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Gets the type of this template.
     * 
     * @return The type of this template.
     */
    public long getTemplateType() {
        return templateType;
    }

    /**
     * Sets the type of the template. Can use <code>TemplateType.COLLABORATION
     * </code> or 
     * <code>TemplateType.SPECIFICATION</code> constants.
     * 
     * @param templateType
     *            The type of the template.
     */
    public void setTemplateType(long templateType) {
        this.templateType = templateType;
    }

    /**
     * Gets the collection of template topics of this template. The returned
     * collection can be modified.
     * 
     * @return The collection of TemplateTopic.
     */
    public Collection getTopics() {
        // Changes made through the returned collection also change this template's equality and
        // hash code.
        return topics;
    }

    /**
     * Adds a new topic for this template.
     * 
     * @param topic
     *            The topic to add.
     */
    public void addTopic(TemplateTopic topic) {
        this.topics.add(topic);
    }

    /**
     * Removes a topic from this template.
     * 
     * @param topic
     *            The topic to remove.
     */
    public void removeTopic(TemplateTopic topic) {
        this.topics.remove(topic);
    }

    /**
     * Equality covers text, type and topics but not id, so templates with different ids and the
     * same content are equal. A null argument gives false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ForumTemplate)) {
            return false;
        }
        ForumTemplate template = (ForumTemplate) o;

        return (template.getText().equals(text)
                && template.getTemplateType() == templateType && template
                .getTopics().equals(topics));
    }

    /**
     * Uses the same fields as equals to keep the equals/hashCode contract. For example, text "a"
     * (hash 97), SPECIFICATION (1) and no topics (0) give 98. The fields are mutable, so a
     * template held in a hash set must not be changed while there.
     */
    public int hashCode() {
        return text.hashCode() + (int) templateType + topics.hashCode();
    }

}
