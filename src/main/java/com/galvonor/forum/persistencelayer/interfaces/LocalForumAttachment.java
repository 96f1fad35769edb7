package com.galvonor.forum.persistencelayer.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the ForumAttachmentBean entity bean.
 */
public interface LocalForumAttachment extends EJBLocalObject {
}
