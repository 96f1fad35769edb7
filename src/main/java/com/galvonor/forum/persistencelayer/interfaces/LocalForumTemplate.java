package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumTemplateBean entity bean.
 */
public interface LocalForumTemplate extends EJBLocalObject {
}
