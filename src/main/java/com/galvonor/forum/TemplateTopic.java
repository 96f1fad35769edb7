/*
 * Serializable value object for one topic of a forum template: its id, the template it belongs to,
 * its parent topic, a name, a description and a display order. The id, template id and parent id
 * have package-private setters, so only code in this package assigns them. Name and description
 * start as empty strings rather than null.
 */
package com.galvonor.forum;

import java.io.Serializable;

/**
 * A topic of a forum template; a forum created from the template gets a
 * topic for each of them.
 */
public class TemplateTopic implements Serializable
{
    private long id = 0;
    private long templateId = 0;
    private long parentId = 0;
    private String name = "";
    private String description = "";
    private long displayOrder;

    public TemplateTopic()
    {
    }

    /**
     * Copies every field of the given topic, the strings by reference; a null argument throws
     * NullPointerException.
     */
    public TemplateTopic(TemplateTopic topic)
    {
        id = topic.id;
        templateId = topic.templateId;
        parentId = topic.parentId;
        name = topic.name;
        description = topic.description;
        displayOrder = topic.displayOrder;
    }

    public long getId()
    {
        return id;
    }

    void setId(long id)
    {
        this.id = id;
    }

    public long getTemplateId()
    {
        return templateId;
    }

    void setTemplateId(long templateId)
    {
        this.templateId = templateId;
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

    public long getDisplayOrder()
    {
        return displayOrder;
    }
}
