/*
 * Local home that creates template topics inside a given template entity, with an optional parent
 * topic id, a name and a text, and finds them by key.
 */
package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home of the ForumTemplateTpcBean entity bean.
 */
public interface LocalForumTemplateTpcHome extends EJBLocalHome {

    LocalForumTemplateTpc create(Long parentTopicId, String topicName, String topicText,
        LocalForumTemplate forumTemplate) throws CreateException;

    LocalForumTemplateTpc findByPrimaryKey(Long id) throws FinderException;
}
