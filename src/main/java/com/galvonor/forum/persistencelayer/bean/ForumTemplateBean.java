package com.galvonor.forum.persistencelayer.bean;

import javax.ejb.CreateException;

/**
 * <p>
 * It is the entity bean for the template table. All the templates will be used when creating a topic under the forum.
 * </p>
 *
 */
public abstract class ForumTemplateBean extends ForumBaseEntityBean {


    /**
     * <p>
     * Get the type of the template.
     * </p>
     *
     * @return the type of the template.
     */
    public abstract long getTemplateType();

    /**
     * <p>
     * Set the type of the template.
     * </p>
     *
     * @param templateType
     *            the type of the template.
     */
    public abstract void setTemplateType(long templateType);

    /**
     * <p>
     * Get the description of the template.
     * </p>
     *
     * @return the description of the template.
     */
    public abstract String getDescription();

    /**
     * <p>
     * Set the description of the template.
     * </p>
     *
     * @param description
     *            the description of the template.
     */
    public abstract void setDescription(String description);

    /**
     * <p>
     * Returns the primary key.
     * </p>
     *
     * @param templateType the type of the template.
     * @param description
     *            the description of the template record.
     * @return the primary key.
     * @throws CreateException
     *             exception occurs on creation.
     */
    public Long ejbCreate(long templateType, String description)
            throws CreateException {
        // Template ids come from the generator, not from templateType, so several templates may
        // share one type value.
        setPrimaryKey();
        setTemplateType(templateType);
        setDescription(description);
        // Null is required for container-managed persistence; the container reads the key from the
        // generated id.
        return null;
    }

    /**
     * <p>
     * Does nothing after creation.
     * </p>
     *
     * @param description
     *            the description of the template record.
     * @param templateType
     *            the type of the template.
     */
    public void ejbPostCreate(long templateType, String description) {
        // Do nothing
    }
}
