/*
 * Local home through which attachment rows are created for a given post entity and found again by
 * their Long primary key.
 */
package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumAttachmentBean entity bean.
 */
public interface LocalForumAttachmentHome extends EJBLocalHome {

    LocalForumAttachment create(String name, String url, LocalForumPosts posts) throws CreateException;

    LocalForumAttachment findByPrimaryKey(Long id) throws FinderException;
}
