package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumThreadsBean entity bean.
 */
public interface LocalForumThreads extends EJBLocalObject {
}
