package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumStatusBean entity bean.
 */
public interface LocalForumStatusHome extends EJBLocalHome {

    /**
     * The caller picks statusId; the test reads the row back from forum_status by it.
     */
    LocalForumStatus create(long statusId, String description) throws CreateException;

    LocalForumStatus findByPrimaryKey(Long id) throws FinderException;
}
