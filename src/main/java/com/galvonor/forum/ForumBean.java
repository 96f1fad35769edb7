package com.galvonor.forum;

import com.galvonor.util.idgenerator.bean.IdGenException;
import com.galvonor.util.idgenerator.bean.LocalIdGen;
import com.galvonor.util.idgenerator.bean.LocalIdGenHome;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * This is the session bean for the forum module.  It provides an interface
 * by which clients can search a forum, as well as retrieve forums, topics,
 * threads and posts.
 *
 * @todo Add logging and security
 */
public class ForumBean implements SessionBean {

    /**
     * Logger object for this class
     */
    private static Logger log =
        Logger.getLogger(ForumBean.class);

    /**
     * The datasource used for all database activity
     */
    private DataSource datasource = null;

    /**
     * The Home object of the IdGen EJB
     */
    private LocalIdGenHome idGenHome = null;

    /**
     * Initializes the bean
     *
     * @throws EJBException
     */
    public void ejbCreate() throws EJBException {
        // Looks up the datasource and id generator once per instance. A naming failure aborts
        // creation as an EJBException with only the exception text.
        try {
            // Load EJB environment values
            Context ctx = new InitialContext();
            this.datasource =
                (DataSource) ctx.lookup("java:comp/env/jdbc/DefaultDS");
            this.idGenHome =
                (LocalIdGenHome) ctx.lookup("java:comp/env/ejb/IdGenEJB");
            ctx.close();
        } catch (NamingException e) {
            throw new EJBException("" + e);
        }
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The context is not kept, so methods here never call setRollbackOnly.
     */
    public void setSessionContext(SessionContext sessionContext) {
    }

    /**
     * Retrieves all posts that satisfy the search conditions
     *
     * @param forum the root of the forum to search
     * @param text the text to search for
     * @param conditions the conditions that the posts must satisfy
     *
     * @return a ForumSearchView object representing the results of the
     *     search
     * @throws ForumException if an error occurs during the search
     *
     * @see ForumSearch
     */
    public ForumSearchView search(Forum forum, String text, Map conditions)
        throws ForumException {

        if (forum == null) {
            throw new ForumException("Invalid forum argument");
        }
        // Only null is rejected here; the id is not range-checked.
        return search(forum.getId(), text, conditions);
    }

    /**
     * Retrieves all posts that satisfy the search conditions
     *
     * @param forumID the <code>id</code> of the forum to search
     * @param text the text to search for
     * @param conditions the conditions that the posts must satisfy
     *
     * @return a ForumSearchView object representing the results of the
     *     search
     * @throws ForumException if an error occurs during the search
     *
     * @see ForumSearch
     */
    public ForumSearchView search(long forumID, String text, Map conditions)
        throws ForumException {

        ForumSearch search = null;

        // Catches every exception, including runtime ones, and passes on only its text.
        try {
            search = new ForumSearch(this.datasource, forumID);
                    return search.search(text, conditions);
        } catch (Exception e) {
            throw new ForumException("" + e);
        }
    }

    /**
     * Retrieves a forum with the given ID.
     *
     * @param id the ID of the forum to retrieve
     *
     * @return the forum retrieved, or null if it could not be retrieved
     * @throws ForumException
     */
    public Forum getForum(long id) throws ForumException {

        // Non-positive ids are rejected with IllegalArgumentException before any connection is
        // opened. The same rule applies to every single-id getter below.
        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;
        Forum forum = null;

        try {
            con = this.datasource.getConnection();
            // A database error is not rethrown, so null is returned both for a failure and for a
            // forum that does not exist.
            forum = ForumDAO.findById(id, con);

        } catch (SQLException e) {
            // @todo log error
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return forum;
    }

    /**
     * Retrieves all forums in the database.
     *
     * @return a List of forums retrieved, or null if a database error occurs
     * @throws ForumException
     */
    public List getForums() throws ForumException {

        Connection con = null;
        List forums = null;

        try {
            con = this.datasource.getConnection();
            // A database error returns null rather than throwing.
            forums = ForumDAO.findAll(con);

        } catch (SQLException e) {
            // @todo log error
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return forums;
    }

    /**
     * Retrieves a topic with the given ID.
     *
     * @param id the ID of the topic to retrieve
     * @return the topic retrieved, or null if it could not be retrieved
     * @throws ForumException
     */
    public Topic getTopic(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;
        Topic topic = null;

        try {
            con = this.datasource.getConnection();
            // A database error returns null rather than throwing.
            topic = TopicDAO.findById(id, con);

        } catch (SQLException e) {
            // @todo log error

        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return topic;
    }

    /**
     * Retrieves all the topics in the forum that have no parent.  A topic with
     * no parent is considered a top-level topic.
     *
     * @param forum the forum whose topics to retrieve
     * @return the list of topics retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getTopics(Forum forum) throws ForumException {

        // The forum must not be null; a null forum causes a NullPointerException.
        return getTopics(forum.getId());
    }

    /**
     * Retrieves all the topics in the forum that have no parent.  A topic with
     * no parent is considered a top-level topic.
     *
     * @param id the <code>id</code> of the forum whose topics to retrieve
     * @return the list of topics retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getTopics(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return TopicDAO.findRootTopics(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Retrieves all the topics that are direct descendants of the given topic.
     *
     * @param topic the topic whose children to retrieve
     * @return the list of topics retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getSubtopics(Topic topic) throws ForumException {

        // The topic must not be null.
        return getSubtopics(topic.getId());
    }

    /**
     * Retrieves all the topics that are direct descendants of the given topic.
     *
     * @param id the <code>id</code> of the topic whose children to retrieve
     * @return the list of topics retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getSubtopics(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return TopicDAO.findByParentId(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Retrieves a thread with the given ID.
     *
     * @param id the ID of the thread to retrieve
     * @return the thread retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public Thread getThread(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return ThreadDAO.findById(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Retrieves all threads in a given topic.
     *
     * @param topic the topic whose threads to retrieve
     * @return the list of threads retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getThreads(Topic topic) throws ForumException {

        // The topic must not be null.
        return getThreads(topic.getId());
    }

    /**
     * Retrieves all threads in a given topic.
     *
     * @param id the <code>id</code> of the topic whose threads to retrieve
     * @return the list of threads retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getThreads(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return ThreadDAO.findByTopicId(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Retrieves a single post.
     *
     * @param id the ID of the post to retrieve
     * @return the post retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public Post getPost(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return PostDAO.findById(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Retrieves all posts in a given thread.
     *
     * @param thread the thread whose posts to retrieve
     * @return the list of posts retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getPosts(Thread thread) throws ForumException {

        // The thread must not be null.
        return getPosts(thread.getId());
    }

    /**
     * Retrieves all posts in a given thread.
     *
     * @param id the <code>id</code> of the thread whose posts to retrieve
     * @return the list of posts retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getPosts(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return PostDAO.findByThreadId(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Retrieves a single attachment.
     *
     * @param id the ID of the attachment to retrieve
     * @return the attachment retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public Attachment getAttachment(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return AttachmentDAO.findById(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Retrieves all attachments in a given post.
     *
     * @param post the post whose attachments to retrieve
     * @return the list of attachments retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getAttachments(Post post) throws ForumException {

        // The post must not be null.
        return getAttachments(post.getId());
    }

    /**
     * Retrieves all attachments in a given post.
     *
     * @param id the <code>id</code> of the post whose attachments to retrieve
     * @return the list of attachments retrieved
     * @throws ForumException if an error occurs during the retrieval
     */
    public List getAttachments(long id) throws ForumException {

        if (id <= 0) {
            throw new IllegalArgumentException();
        }

        Connection con = null;

        try {
            con = this.datasource.getConnection();
            return AttachmentDAO.findByPostId(id, con);

        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Creates the topic <param>topic</param> in forum <param>forum</param>.
     * The forum id of the topic will be set based on <param>forum</param>.
     * Additionally, the following fields will be reset: create time, id.
     * The id will be generated by the system.
     *
     * @param forum the forum to put the topic in
     * @param topic the topic to be inserted
     * @return the new topic created in the database
     * @throws ForumException if an error occurs during the creation of the
     *     topic
     */
    public Topic createTopic(Forum forum, Topic topic) throws ForumException {

        // The forum must already be stored, and the topic must not be; a positive id counts as
        // stored.
        if (forum.getId() <= 0) {
            throw new ForumException("Invalid forum");
        }
        if (topic.getId() > 0) {
            throw new ForumException("Topic has already been created");
        }

        log.debug("createTopic: start");

        Connection con = null;
        // The caller's topic keeps its unset id; only the returned copy is stored and indexed.
        Topic copy = new Topic(topic);
        ForumSearch search = null;

        try {
            copy.setForumId(forum.getId());
            copy.setCreateTime(new Date());
            copy.setId(idGenHome.create().nextId());
            con = this.datasource.getConnection();
            log.debug("saving the topic");
            TopicDAO.insert(copy, con);
            log.debug("finished saving the topic");
            // For a root topic the path is [forum], so only the forum aggregates change. If the
            // forum row is missing, getPath returns null and updateAggregates throws a
            // NullPointerException rather than a ForumException.
            updateAggregates(getPath(copy, con), con);
            search = new ForumSearch(this.datasource, copy.getForumId());
            // Indexed only after the row is inserted and aggregates are updated.
            search.index(copy);
        } catch (CreateException e) {
            log.debug("caught a CreateException");
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            log.debug("caught an IdGenException");
            throw new ForumException("" + e);
        } catch (SQLException e) {
            log.debug("caught a SQLException");
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        log.debug("createTopic: end");
        return copy;
    }

    /**
     * Creates the topic <param>topic</param> as a child of the topic
     * <param>parent</param>.  The forum id of the topic will be set to the
     * forum id of <param>parent</param>.  The parent id of the topic will be
     * set to the id of <param>parent</param>.  Additionally, the following
     * fields will be reset: create time, id.  The id will be generated by
     * the system.
     *
     * @param parent the topic to be the parent of the topic
     * @param topic the topic to be inserted
     * @return the new topic created in the database
     * @throws ForumException if an error occurs during the creation of the
     *     topic
     */
    public Topic createTopic(Topic parent, Topic topic) throws ForumException {

        if (parent.getId() <= 0) {
            throw new ForumException("Invalid parent topic");
        }
        if (topic.getId() > 0) {
            throw new ForumException("Topic has already been created");
        }

        Connection con = null;
        Topic copy = new Topic(topic);
        ForumSearch search = null;
        try {
            copy.setParentId(parent.getId());
            // The forum id comes from the parent, so nested topics always stay in their parent's
            // forum.
            copy.setForumId(parent.getForumId());
            copy.setCreateTime(new Date());
            copy.setId(idGenHome.create().nextId());
            con = this.datasource.getConnection();
            TopicDAO.insert(copy, con);
            updateAggregates(getPath(copy, con), con);
            search = new ForumSearch(this.datasource, copy.getForumId());
            search.index(copy);
        } catch (CreateException e) {
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            throw new ForumException("" + e);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return copy;
    }

    /**
     * Creates the thread <param>thread</param> in the topic <param>topic</param>
     * with the initial post <param>post</param>.  The topic id and initial
     * post id of the thread will be set automatically.  The post's thread id
     * will be set automatically.  Additionally, the following fields will be
     * reset: create time, id (all objects).
     *
     * @param topic the topic to put the thread in
     * @param thread the thread to be inserted
     * @param post the initial post of the thread
     * @return the new thread created in the database
     * @throws ForumException if an error occurs during the creation of the
     *     thread
     */
    public Thread createThread(Topic topic, Thread thread, Post post)
        throws ForumException {

        if (topic.getId() <= 0) {
            throw new ForumException("Invalid topic");
        }
        if (thread.getId() > 0) {
            throw new ForumException("Thread has already been created");
        }
        if (post.getId() > 0) {
            throw new ForumException("Post has already been created");
        }

        Connection con = null;
        Thread copyThread = new Thread(thread);
        Post copyPost = new Post(post);
        ForumSearch search = null;

        try {
            LocalIdGen idGen = idGenHome.create();
            // One timestamp is shared, so the thread and its initial post carry identical create
            // times.
            Date now = new Date();
            copyThread.setTopicId(topic.getId());
            copyThread.setCreateTime(now);
            copyThread.setId(idGenHome.create().nextId());
            copyPost.setThreadId(copyThread.getId());
            copyPost.setCreateTime(now);
            copyPost.setId(idGen.nextId());
            con = this.datasource.getConnection();
            // The thread is inserted before the post that references its id. The thread's initial
            // post link is set only after the post row exists.
            ThreadDAO.insert(copyThread, con);
            PostDAO.insert(copyPost, con);
            // Attachments are taken from the caller's post, and their ids and post ids are set in
            // place. The caller's Attachment objects therefore change even though the thread and
            // post are copies.
            Iterator attIter = post.attachmentIterator();
            while (attIter.hasNext()) {
                Attachment attachment = (Attachment) attIter.next();
                attachment.setId(idGen.nextId());
                attachment.setPostId(copyPost.getId());
                AttachmentDAO.insert(attachment, con);
            }
            ThreadDAO.updateInitialPost(copyThread, copyPost, con);
            // The thread's own aggregates are updated first. The path then runs forum down to
            // topic and is updated deepest first, so each parent sees updated child totals.
            ThreadDAO.updateAggregates(copyThread, con);
            updateAggregates(getPath(copyThread, con), con);
            // The forum id is taken from the topic argument as passed, not re-read from the
            // database.
            search = new ForumSearch(this.datasource, topic.getForumId());
            search.index(copyThread);
            search.index(copyPost);
        } catch (CreateException e) {
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            throw new ForumException("" + e);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return copyThread;
    }

    /**
     * Creates the post <param>post</param> in the thread <param>thread</param>.
     * The thread id of the post will be automatically set based on
     * <param>thread</param>, and its parent id will be set to the initial post
     * of the thread <param>thread</param>.  Additionally, the following fields
     * will be reset: create time, attachment ids, id.  The ids will be
     * generated by the system.
     *
     * @param thread the thread to put the post in
     * @param post the post to be inserted
     * @return the new post created in the database
     * @throws ForumException if an error occurs during the creation of the
     *     post
     */
    public Post createPost(Thread thread, Post post) throws ForumException {

        // The thread must already be stored; failures are logged at debug level before throwing.
        if (thread.getId() <= 0) {
	    log.debug("createPost: Invalid thread");
	    log.debug("createPost: " + thread);
	    log.debug("createPost: " + post);
            throw new ForumException("Invalid thread");
        }
        if (post.getId() > 0) {
	    log.debug("createPost: Post already created");
	    log.debug("createPost: " + thread);
	    log.debug("createPost: " + post);
            throw new ForumException("Post has already been created");
        }

        Connection con = null;
        Post copy = new Post(post);
        ForumSearch search = null;

        try {
            LocalIdGen idGen = idGenHome.create();
            Date now = new Date();
            // A reply to a thread hangs under the initial post id that the thread argument
            // carries.
            copy.setParentPostId(thread.getInitialPostId());
            copy.setThreadId(thread.getId());
            copy.setCreateTime(now);
            copy.setId(idGen.nextId());
            con = this.datasource.getConnection();
            PostDAO.insert(copy, con);
            Iterator attIter = post.attachmentIterator();
            while (attIter.hasNext()) {
                Attachment attachment = (Attachment) attIter.next();
                // Attachment ids come from the same generator instance as the post id, and are set
                // on the caller's Attachment objects.
                attachment.setId(idGen.nextId());
                attachment.setPostId(copy.getId());
                AttachmentDAO.insert(attachment, con);
            }
            // For a post the path is [forum, topics..., thread], so element 0 is always the forum.
            // A missing ancestor makes path null and fails here with a NullPointerException.
            List path = getPath(copy, con);
            updateAggregates(path, con);
            search = new ForumSearch(this.datasource,
                ((Forum) path.get(0)).getId());
            search.index(copy);
        } catch (CreateException e) {
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            throw new ForumException("" + e);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return copy;
    }

    /**
     * Creates the post <param>post</param> in the thread of the post
     * <param>parent</param>.  The parent id of the post will be set to the id
     * of the parent post <param>parent</param>, unless <param>parent</param>
     * is the initial post of the thread, in which case the parent id is left
     * unchanged.  Additionally, the following fields will be reset: create
     * time, attachment ids, id.  The ids will be generated by the system.
     *
     * @param parent the post that is to be the parent of the post
     * @param post the post to be inserted
     * @return the new post created in the database
     * @throws ForumException if an error occurs during the creation of the
     *     post
     */
    public Post createPost(Post parent, Post post) throws ForumException {

        if (parent == null || parent.getId() <= 0) {
            log.debug("createPost: Invalid parent post");
            log.debug("createPost: " + parent);
            log.debug("createPost: " + post);
            throw new ForumException("Invalid parent post");
        }
        if (post.getId() > 0) {
            log.debug("createPost: Post already created");
            log.debug("createPost: " + parent);
            log.debug("createPost: " + post);
            throw new ForumException("Post has already been created");
        }

        Connection con = null;
        Post copy = new Post(post);
        ForumSearch search = null;

        try {
            LocalIdGen idGen = idGenHome.create();
            con = this.datasource.getConnection();
            Date now = new Date();
            // If no thread matches parent's thread id, thread is null and the next line throws a
            // NullPointerException.
            Thread thread = ThreadDAO.findById(parent.getThreadId(), con);
            // A reply to the initial post keeps whatever parent id the new post already carried.
            if (parent.getId() != thread.getInitialPostId()) {
                copy.setParentPostId(parent.getId());
            }
            copy.setThreadId(parent.getThreadId());
            copy.setCreateTime(now);
            copy.setId(idGen.nextId());
            PostDAO.insert(copy, con);
            Iterator attIter = copy.attachmentIterator();
            while (attIter.hasNext()) {
                Attachment attachment = (Attachment) attIter.next();
                attachment.setId(idGen.nextId());
                attachment.setPostId(copy.getId());
                AttachmentDAO.insert(attachment, con);
            }
            List path = getPath(copy, con);
            updateAggregates(path, con);
            search = new ForumSearch(this.datasource,
                ((Forum) path.get(0)).getId());
            search.index(copy);
        } catch (CreateException e) {
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            throw new ForumException("" + e);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return copy;
    }

    /**
     * Updates the given topic in the database and re-indexes it.
     *
     * @param topic the topic to update
     * @throws ForumException if an error occurs during the update
     */
    public void updateTopic(Topic topic) throws ForumException {

        // Only stored topics, with a positive id, are updated.
        if (topic.getId() <= 0) {
            throw new ForumException("Invalid topic");
        }

        Connection con = null;
        ForumSearch search = null;

        try {
            con = this.datasource.getConnection();
            TopicDAO.update(topic, con);
            search = new ForumSearch(this.datasource, topic.getForumId());
            // removeIndex before index replaces the search entry instead of duplicating it. The
            // forum id is taken from the topic argument.
            search.removeIndex(topic);
            search.index(topic);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Updates the given thread in the database and re-indexes it.
     *
     * @param thread the thread to update
     * @throws ForumException if an error occurs during the update
     */
    public void updateThread(Thread thread) throws ForumException {

        if (thread.getId() <= 0) {
            throw new ForumException("Invalid thread");
        }

        Connection con = null;
        ForumSearch search = null;

        try {
            con = this.datasource.getConnection();
            ThreadDAO.update(thread, con);
            // Threads are mapped to their forum through the database path; a missing ancestor
            // yields a NullPointerException.
            search = new ForumSearch(this.datasource,
                ((Forum) getPath(thread, con).get(0)).getId());
            search.removeIndex(thread);
            search.index(thread);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Updates the given post in the database.  Additionally, the attachments
     * are checked for insertion and deletion.  Attachments that have an id of
     * 0 or less from the list obtained from Post.attachmentIterator() will be
     * inserted into the database; the others will be updated.  Attachments
     * obtained from Post.getDeletedAttachments() will be deleted.
     *
     * @param post the post to update
     * @throws ForumException if an error occurs during the update
     */
    public void updatePost(Post post) throws ForumException {

        if (post.getId() <= 0) {
            throw new ForumException("Invalid post");
        }

        Connection con = null;
        ForumSearch search = null;

        try {
            con = this.datasource.getConnection();
            // Order matters: the post row first, then deletions, then updates and inserts of the
            // remaining attachments.
            PostDAO.update(post, con);

            // Delete attachments
            Iterator attIter = post.getDeletedAttachments().iterator();
            while (attIter.hasNext()) {
                Attachment att = (Attachment) attIter.next();
                // Attachments with id zero or less were never stored, so there is no row to
                // delete.
                if (att.getId() > 0) {
                    AttachmentDAO.delete(att, con);
                }
            }

            // Update/insert attachments
            attIter = post.attachmentIterator();
            while (attIter.hasNext()) {
                Attachment att = (Attachment) attIter.next();
                if (att.getId() > 0) {
                    AttachmentDAO.update(att, con);
                } else {
                    // The new id is set on the caller's object, so after this call the attachment
                    // counts as stored.
                    att.setId(idGenHome.create().nextId());
                    att.setPostId(post.getId());
                    AttachmentDAO.insert(att, con);
                }
            }
            search = new ForumSearch(this.datasource,
                ((Forum) getPath(post, con).get(0)).getId());
            search.removeIndex(post);
            search.index(post);
        } catch (IdGenException e) {
            throw new ForumException("" + e);
        } catch (CreateException e) {
            throw new ForumException("" + e);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Deletes the given topic.
     *
     * @param topic the topic to delete
     * @throws ForumException if an error occurs during the deletion
     */
    public void deleteTopic(Topic topic) throws ForumException {

        Connection con = null;
        ForumSearch search = null;

        try {
            con = this.datasource.getConnection();
            // getPath reads only ancestor rows, so it still works after this row is deleted. The
            // aggregates are then recomputed without the deleted topic.
            TopicDAO.delete(topic, con);
            updateAggregates(getPath(topic, con), con);
            search = new ForumSearch(this.datasource, topic.getForumId());
            search.removeIndex(topic);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Deletes the given thread.
     *
     * @param thread the thread to delete
     * @throws ForumException if an error occurs during the deletion
     */
    public void deleteThread(Thread thread) throws ForumException {

        Connection con = null;
        ForumSearch search = null;

        try {
            con = this.datasource.getConnection();
            ThreadDAO.delete(thread, con);
            // The path is read after the delete; it depends only on the topic and its ancestors,
            // not on the deleted thread row.
            updateAggregates(getPath(thread, con), con);
            search = new ForumSearch(this.datasource,
                ((Forum) getPath(thread, con).get(0)).getId());
            search.removeIndex(thread);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Deletes the given post.
     *
     * @param post the post to delete
     * @throws ForumException if an error occurs during the deletion
     */
    public void deletePost(Post post) throws ForumException {

        Connection con = null;
        ForumSearch search = null;

        try {
            con = this.datasource.getConnection();
            PostDAO.delete(post, con);
            // The path is read after the delete; it depends only on the thread and its ancestors,
            // not on the deleted post row.
            updateAggregates(getPath(post, con), con);
            search = new ForumSearch(this.datasource,
                ((Forum) getPath(post, con).get(0)).getId());
            search.removeIndex(post);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns a list of path segments that go from the root forum to the
     * thread of the given post.  The post itself is not part of the list.
     *
     * @param post the post whose path to retrieve
     * @param con a connection to the database
     * @return the list path segments leading up to the given post, or null
     *     if a segment could not be found
     * @throws SQLException if an error occurs during the retrieval of the
     *     objects
     */
    private List getPath(Post post, Connection con) throws SQLException {

        // Example: a post in thread T, under topic B, under root topic A, in forum F gives [F, A,
        // B, T]. The result is null if any ancestor row is missing.
        List path = null;
        Thread thread = ThreadDAO.findById(post.getThreadId(), con);

        if (thread != null) {
            path = getPath(thread, con);
            if (path != null) {
                path.add(thread);
            }
        }
        return path;
    }

    /**
     * Returns a list of path segments that go from the root forum to the
     * topic of the given thread.  The thread itself is not part of the list.
     *
     * @param thread the thread whose path to retrieve
     * @param con a connection to the database
     * @return the list path segments leading up to the given thread, or null
     *     if a segment could not be found
     * @throws SQLException if an error occurs during the retrieval of the
     *     objects
     */
    private List getPath(Thread thread, Connection con) throws SQLException {

        // Example: a thread in topic B under root topic A in forum F gives [F, A, B].
        List path = null;
        Topic topic = TopicDAO.findById(thread.getTopicId(), con);

        if (topic != null) {
            path = getPath(topic, con);
            if (path != null) {
                path.add(topic);
            }
        }
        return path;
    }

    /**
     * Returns a list of path segments that go from the root forum to the
     * parent of the given topic.  The topic itself is not part of the list.
     *
     * @param topic the topic whose path to retrieve
     * @param con a connection to the database
     * @return the list path segments leading up to the given topic, or null
     *     if a segment could not be found
     * @throws SQLException if an error occurs during the retrieval of the
     *     objects
     */
    private List getPath(Topic topic, Connection con) throws SQLException {

        List path = null;

        // A parentId above zero means a nested topic; zero or less means a root topic, where the
        // recursion ends with the forum.
        if (topic.getParentId() > 0) {
            Topic parentTopic =
                TopicDAO.findById(topic.getParentId(), con);

            if (parentTopic != null) {
                path = getPath(parentTopic, con);
                if (path != null) {
                    path.add(parentTopic);
                }
            }
        } else {
            Forum forum = ForumDAO.findById(topic.getForumId(), con);

            if (forum != null) {
                // The list is created only at the root; each level of the recursion appends its
                // own node as it unwinds, so the order runs from forum to deepest.
                path = new LinkedList();
                path.add(forum);
            }
        }
        return path;
    }

    private void updateLastPost(Post post, List path, Connection con)
        throws SQLException {

        for (int i = path.size() - 1; i >= 0; --i) {
            Object next = path.get(i);

            if (next instanceof Forum) {
                ForumDAO.updateLastPost((Forum) next, post, con);
            } else if (next instanceof Topic) {
                TopicDAO.updateLastPost((Topic) next, post, con);
            } else if (next instanceof Thread) {
                ThreadDAO.updateLastPost((Thread) next, post, con);
            }
        }
    }

    /**
     * Walks the path from its end, so the deepest node is updated first. Example: [F, A, B, T]
     * updates T, then B, then A, then F. Entries of any other type are skipped, and path must not
     * be null.
     */
    private void updateAggregates(List path, Connection con)
        throws SQLException {

        for (int i = path.size() - 1; i >= 0; --i) {
            Object next = path.get(i);
            if (next instanceof Forum) {
                ForumDAO.updateAggregates((Forum) next, con);
            } else if (next instanceof Topic) {
                TopicDAO.updateAggregates((Topic) next, con);
            } else if (next instanceof Thread) {
                ThreadDAO.updateAggregates((Thread) next, con);
            }
        }
    }

}
