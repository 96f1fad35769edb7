package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumTopicsBean entity bean.
 */
public interface LocalForumTopics extends EJBLocalObject {
}
