package com.galvonor.forum.persistencelayer.bean;

import javax.ejb.CreateException;

/**
 * <p>
 * This class is the base class for all the entity beans that has a statusId field. It provides a method to insert a new
 * statusId when creating a record, and update the statusId if needed.
 * </p>
 *
 */
public abstract class ForumBaseStatusBean extends ForumBaseEntityBean {

    /**
     * <p>
     * Empty constructor.
     * </p>
     */
    ForumBaseStatusBean() {
        // Do nothing
    }

    /**
     * <p>
     * Get the statusId of the record.
     * </p>
     *
     * @return the statusId of the record.
     */
    public abstract long getStatusId();

    /**
     * <p>
     * Set the statusId of the record.
     * </p>
     *
     * @param statusId
     *            the statusId of the record.
     */
    public abstract void setStatusId(long statusId);

    /**
     * <p>
     * Create a new record.
     * </p>
     *
     * @param statusId
     *            the status id of the record.
     * @throws CreateException
     *             exception that occur on creating.
     */
    void create(long statusId) throws CreateException {
        // The key is set first, so if no id can be generated the status is never stored.
        // Subclasses call this at the start of ejbCreate, then set their own fields.
        setPrimaryKey();
        setStatusId(statusId);
    }
}
