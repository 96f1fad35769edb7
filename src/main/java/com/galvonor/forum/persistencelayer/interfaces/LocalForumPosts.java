package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumPostsBean entity bean.
 */
public interface LocalForumPosts extends EJBLocalObject {
}
