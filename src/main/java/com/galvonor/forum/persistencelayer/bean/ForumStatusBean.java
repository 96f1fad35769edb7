package com.galvonor.forum.persistencelayer.bean;

import javax.ejb.CreateException;

/**
 * <p>
 * It is the entity bean for the status table. All the possible statuses for the message, thread, topic and forum are
 * stored in this table.
 * </p>
 *
 */
public abstract class ForumStatusBean extends ForumBaseEntityBean {


    /**
     * <p>
     * Get the description of the status.
     * </p>
     *
     * @return the description of the status.
     */
    public abstract String getDescription();

    /**
     * <p>
     * Set the description of the status.
     * </p>
     *
     * @param description
     *            the description of the status.
     */
    public abstract void setDescription(String description);

    /**
     * <p>
     * Returns the primary key.
     * </p>
     *
     * @return the primary key.
     * @param statusId
     *            the status id of the record.
     * @param description
     *            the description of the status record.
     * @throws CreateException
     *             exception occurs on creation.
     */
    public Long ejbCreate(long statusId, String description)
            throws CreateException {
        // Unlike the other beans, this key is not generated: the caller's statusId becomes the
        // primary key. A given statusId therefore names exactly one status row, and the id
        // generator is never called here.
        setPrimaryKey(statusId);
        setDescription(description);
        // Null is required for container-managed persistence; the key is the statusId set above.
        return null;
    }

    /**
     * <p>
     * Does nothing after creation.
     * </p>
     *
     * @param description
     *            the description of the status record.
     * @param statusId
     *            the status id of the record.
     */
    public void ejbPostCreate(long statusId, String description) {
        // Do nothing
    }
}
