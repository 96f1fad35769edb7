/*
 * Local home that creates a topic in a given forum master entity, with an optional parent topic
 * id, a name, a text and a status, and finds topics by key.
 */
package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumTopicsBean entity bean.
 */
public interface LocalForumTopicsHome extends EJBLocalHome {

    LocalForumTopics create(Long parentTopicId, String topicName, String topicText,
        LocalForumMaster forumMaster, long statusId) throws CreateException;

    LocalForumTopics findByPrimaryKey(Long id) throws FinderException;
}
