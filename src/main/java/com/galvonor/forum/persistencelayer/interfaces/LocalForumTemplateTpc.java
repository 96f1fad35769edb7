package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumTemplateTpcBean entity bean.
 */
public interface LocalForumTemplateTpc extends EJBLocalObject {
}
