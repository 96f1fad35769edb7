/*
 * Local home that creates forum master rows from their create time, close time and status id, and
 * finds them by Long key.
 */
package com.galvonor.forum.persistencelayer.interfaces;

import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumMasterBean entity bean.
 */
public interface LocalForumMasterHome extends EJBLocalHome {

    LocalForumMaster create(Timestamp createTime, Timestamp closedTime, long statusId) throws CreateException;

    LocalForumMaster findByPrimaryKey(Long id) throws FinderException;
}
