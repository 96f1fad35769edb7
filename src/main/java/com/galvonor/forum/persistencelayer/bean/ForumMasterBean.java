package com.galvonor.forum.persistencelayer.bean;

import java.sql.Timestamp;

import javax.ejb.CreateException;

/**
 * The master of the forum.
 */
public abstract class ForumMasterBean extends ForumBaseStatusBean {

    /**
     * The time of the closed forum.
     *
     * @return the close time of the forum.
     */
    public abstract Timestamp getClosedTime();

    /**
     * The time of the closed forum.
     *
     * @param closedTime the close time of the forum.
     */
    public abstract void setClosedTime(Timestamp closedTime);

    /**
     * The time of the created forum.
     *
     * @return the creating time.
     */
    public abstract Timestamp getCreateTime();

    /**
     * The time of the created forum.
     *
     * @param createTime the creating time.
     */
    public abstract void setCreateTime(Timestamp createTime);

    /**
     * Creating method.
     *
     * @param createTime the creating time.
     * @param closedTime the closing time.
     * @param statusId the relative status id.
     * @return the id of the new object.
     * @throws CreateException when unable to create.
     */
    public Long ejbCreate(Timestamp createTime, Timestamp closedTime, long statusId) throws CreateException {
        // Generates the key and stores the status before the times.
        create(statusId);
        setCreateTime(createTime);
        // Both times are stored as given, with no check that either is non-null or that closedTime
        // follows createTime.
        setClosedTime(closedTime);
        // Null is required for container-managed persistence. The key comes from the id set by
        // create, and with no relation to link, ejbPostCreate stays empty.
        return null;
    }

    /**
     * when filling the data.
     *
     * @param createTime the creating time.
     * @param closedTime the closing time.
     * @param statusId the relative status id.
     */
    public void ejbPostCreate(Timestamp createTime, Timestamp closedTime, long statusId) {
        // empty
    }
}
