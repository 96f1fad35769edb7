package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumStatusBean entity bean.
 */
public interface LocalForumStatus extends EJBLocalObject {
}
