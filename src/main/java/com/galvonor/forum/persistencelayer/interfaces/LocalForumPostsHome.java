/*
 * Local home that creates a post for a login id, a status, a post time and a text inside a given
 * thread entity, and finds posts by Long key.
 */
package com.galvonor.forum.persistencelayer.interfaces;

import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumPostsBean entity bean.
 */
public interface LocalForumPostsHome extends EJBLocalHome {

    LocalForumPosts create(long loginId, long statusId, Timestamp postTime, String postText,
        LocalForumThreads threads) throws CreateException;

    LocalForumPosts findByPrimaryKey(Long id) throws FinderException;
}
