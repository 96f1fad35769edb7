/*
 * Local home that creates a thread with a status and a subject inside a given topic entity, and
 * finds threads by Long key.
 */
package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumThreadsBean entity bean.
 */
public interface LocalForumThreadsHome extends EJBLocalHome {

    LocalForumThreads create(long statusId, String subject, LocalForumTopics forumTopics) throws CreateException;

    LocalForumThreads findByPrimaryKey(Long id) throws FinderException;
}
