package com.galvonor.forum.persistencelayer.bean;

import com.galvonor.forum.persistencelayer.interfaces.LocalForumPosts;

import javax.ejb.CreateException;

/**
 * The forum message attachment.
 */
public abstract class ForumAttachmentBean extends ForumBaseEntityBean {

    /**
     * The forum attachment url.
     *
     * @return the url attribute.
     */
    public abstract String getUrl();

    /**
     * The forum attachment url.
     *
     * @param url the url attribute.
     */
    public abstract void setUrl(String url);

    /**
     * The forum attachment name.
     *
     * @return the name attribute.
     */
    public abstract String getName();

    /**
     * The forum attachment name.
     *
     * @param name the name attribute.
     */
    public abstract void setName(String name);

    /**
     * The forum post implementation.
     *
     * @return the forum post.
     */
    public abstract LocalForumPosts getForumPosts();

    /**
     * The property of the forum post.
     *
     * @param forumPosts the relative forum post.
     */
    public abstract void setForumPosts(LocalForumPosts forumPosts);

    /**
     * Creating method.
     *
     * @param name the name of the attachment.
     * @param url the url of the attachment.
     * @param posts the related post.
     * @return the id of the new object.
     * @throws CreateException when unable to create.
     */
    public Long ejbCreate(String name, String url, LocalForumPosts posts) throws CreateException {
        // The id is drawn from the shared generator before any field is set, so a failed lookup
        // throws CreateException and no name or url is ever stored.
        setPrimaryKey();
        setName(name);
        setUrl(url);
        // Container-managed persistence requires null here; the container reads the primary key
        // from the id field set above.
        return null;
    }

    /**
     * when filling the data.
     *
     * @param name the name of the attachment.
     * @param url the url of the attachment.
     * @param posts the related post.
     */
    public void ejbPostCreate(String name, String url, LocalForumPosts posts) {
        // The post link is a relationship field, which may only be set once the entity exists, so
        // posts is ignored in ejbCreate and applied here.
        setForumPosts(posts);
    }
}
