/*
 * Local home that creates forum templates from a template type and a description, and finds them
 * by Long key.
 */
package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumTemplateBean entity bean.
 */
public interface LocalForumTemplateHome extends EJBLocalHome {

    LocalForumTemplate create(long templateType, String description) throws CreateException;

    LocalForumTemplate findByPrimaryKey(Long id) throws FinderException;
}
