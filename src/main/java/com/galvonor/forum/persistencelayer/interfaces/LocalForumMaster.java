package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumMasterBean entity bean.
 */
public interface LocalForumMaster extends EJBLocalObject {
}
