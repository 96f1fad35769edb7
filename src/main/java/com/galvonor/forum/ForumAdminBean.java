package com.galvonor.forum;

import com.galvonor.util.idgenerator.bean.IdGenException;
import com.galvonor.util.idgenerator.bean.LocalIdGenHome;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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
 * Session bean for administering forums, templates and template topics.
 */
public class ForumAdminBean implements SessionBean {

    /**
     * Session bean for forum, template and template topic administration. Each public method opens
     * its own connection and closes it in finally.
     */
    private static Logger log = Logger.getLogger(ForumAdminBean.class);
    private javax.sql.DataSource datasource = null;
    private LocalIdGenHome idGenHome = null;
    private SessionContext sessionContext = null;

    /**
     * Looks up the datasource and id generator once per instance. A naming failure aborts creation
     * as an EJBException that carries only the exception text.
     */
    public void ejbCreate() throws EJBException {
        try {
            Context context = new InitialContext();
            datasource = (javax.sql.DataSource) context.lookup("java:comp/env/jdbc/DefaultDS");
            idGenHome = (LocalIdGenHome) context.lookup("java:comp/env/ejb/IdGenEJB");
            context.close();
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
     * Kept so createForum(forum, templateId) can mark the container transaction for rollback.
     */
    public void setSessionContext(SessionContext context) {
        sessionContext = context;
    }

    /**
     * Create a new forum.
     *
     * @param forum the forum to create.
     *
     * @return a copy of the specified forum with the forum ID filled in.
     *
     * @throws ForumException if there is an error.
     */
    public Forum createForum(Forum forum) throws ForumException {
        // Any positive id counts as already stored; new forums must arrive with id zero or less.
        if (forum.getId() > 0) {
            throw new ForumException("Forum has already been created");
        }
        // Works on a copy, so the caller's forum keeps its unset id if anything below fails.
        Forum copy = new Forum(forum);
        Connection connection = null;
        try {
            // The id is generated before a connection is taken, so a generator failure never opens
            // a connection.
            copy.setId(idGenHome.create().nextId());
            copy.setCreateTime(new Date());
            connection = datasource.getConnection();
            ForumDAO.insert(copy, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } catch (CreateException e) {
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        return copy;
    }

    /**
     * Create a new forum based on an existing template.
     *
     * @param forum the forum to create.
     * @param templateId the ID of the template to base the forum on.
     *
     * @return a copy of the specified forum with the forum ID filled in.
     *
     * @throws ForumException if there is an error.
     */
    public Forum createForum(Forum forum, long templateId) throws ForumException {
        if (forum.getId() > 0) {
            throw new ForumException("Forum has already been created");
        }
        // Works on a copy, like the single-argument variant.
        Forum copy = new Forum(forum);
        Connection connection = null;
        try {
            copy.setId(idGenHome.create().nextId());
            copy.setCreateTime(new Date());
            connection = datasource.getConnection();
            ForumDAO.insert(copy, connection);
            // Copies the template's root topics into the new forum, then recurses into each
            // subtree through createTopic. Every insert shares this one connection.
            List topics = TemplateTopicDAO.findRootTopics(templateId, connection);
            for (Iterator it = topics.iterator(); it.hasNext();) {
                TemplateTopic topic = (TemplateTopic) it.next();
                Topic forumTopic = new Topic();
                forumTopic.setName(topic.getName());
                forumTopic.setDescription(topic.getDescription());
                forumTopic.setCreateTime(new Date());
                forumTopic.setForumId(copy.getId());
                // The display order is copied, so the new forum lists topics in the template's
                // order.
                forumTopic.setDisplayOrder(topic.getDisplayOrder());
                // Every forum topic gets a freshly generated id; template topic ids are never
                // reused.
                forumTopic.setId(idGenHome.create().nextId());
                TopicDAO.insert(forumTopic, connection);
                List subTopics = TemplateTopicDAO.findByParent(topic, connection);
                for (Iterator ti = subTopics.iterator(); ti.hasNext();) {
                    TemplateTopic subTopic = (TemplateTopic) ti.next();
                    createTopic(forumTopic, subTopic, connection);
                }
            }
        } catch (SQLException e) {
            // The forum row and any topics already inserted are undone only through this rollback.
            // On each failure path the transaction is marked before the exception leaves the
            // method.
            sessionContext.setRollbackOnly();
            throw new ForumException("" + e);
        } catch (CreateException e) {
            sessionContext.setRollbackOnly();
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            sessionContext.setRollbackOnly();
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        return copy;
    }

    /**
     * Create a forum subtopic of the given topic from a template topic, recursively
     * copying the template topic's subtopics as well.
     */
    private void createTopic(Topic topic, TemplateTopic template, Connection connection) 
        throws SQLException, CreateException, IdGenException {
        Topic forumTopic = new Topic();
        forumTopic.setName(template.getName());
        forumTopic.setDescription(template.getDescription());
        forumTopic.setCreateTime(new Date());
        // The forum id is inherited from the parent topic, so every copied subtopic lands in the
        // same forum.
        forumTopic.setForumId(topic.getForumId());
        forumTopic.setParentId(topic.getId());
        forumTopic.setDisplayOrder(template.getDisplayOrder());
        forumTopic.setId(idGenHome.create().nextId());
        TopicDAO.insert(forumTopic, connection);
        List subTopics = TemplateTopicDAO.findByParent(template, connection);
        for (Iterator ti = subTopics.iterator(); ti.hasNext();) {
            TemplateTopic subTopic = (TemplateTopic) ti.next();
            createTopic(forumTopic, subTopic, connection);
        }
    }

    /**
     * Close a forum.
     *
     * @param forum the forum to close.
     * 
     * @throws ForumException if there is an error.
     */
    public void closeForum(Forum forum) throws ForumException {
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            ForumDAO.close(forum, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Retrieve a forum.
     *
     * @param forumId the forum ID.
     * @return the specified forum.
     *
     * @throws ForumException if there is an error.
     */
    public Forum getForum(long forumId) throws ForumException {
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            return ForumDAO.findById(forumId, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Retrieve all forums that are not closed.
     *
     * @return a List containing a Forum object for each open forum.
     *
     * @throws ForumException if there is an error.
     */
    public java.util.List getActiveForums() throws ForumException {
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            return ForumDAO.findAllActive(connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Retrieve all forums that are closed.
     *
     * @return a List containing a Forum object for each closed forum.
     *
     * @throws ForumException if there is an error.
     */
    public java.util.List getClosedForums() throws ForumException {
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            return ForumDAO.findAllClosed(connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Update properties of an existing forum.
     *
     * @param forum the forum to update.
     * 
     * @throws ForumException if there is an error.
     */
    public void updateForum(Forum forum) throws ForumException {
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            ForumDAO.update(forum, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Delete an existing forum.
     *
     * @param forum the forum to delete.
     * 
     * @throws ForumException if there is an error.
     */
    public void deleteForum(Forum forum) throws ForumException {
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            ForumDAO.delete(forum, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Retrieve an existing template.
     *
     * @param templateId the template ID.
     *
     * @return the template, or null if a database error occurs.
     * 
     * @throws IllegalArgumentException if the template ID is not positive.
     */
    public ForumTemplate getTemplate(long templateId) throws ForumException {
        // Rejected before any connection is opened.
        if (templateId <= 0) {
            throw new IllegalArgumentException();
        }
        Connection connection = null;
        ForumTemplate template = null;
        try {
            connection = datasource.getConnection();
            // A database error leaves template null and returns null instead of throwing
            // ForumException.
            template = TemplateDAO.findById(templateId, connection);
        } catch (SQLException e) {
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        return template;
    }

    /**
     * Retrieve all templates.
     *
     * @return a List containing a Template object for each template, or null if a
     *         database error occurs.
     */
    public List getTemplates() throws ForumException {
        Connection connection = null;
        List templates = null;
        try {
            connection = datasource.getConnection();
            // As in getTemplate, a database error returns null rather than throwing.
            templates = TemplateDAO.findAll(connection);
        } catch (SQLException e) {
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        return templates;
    }

    /**
     * Retrieve an existing template topic.
     *
     * @param topicId the template topic ID.
     *
     * @return the template topic, or null if a database error occurs.
     * 
     * @throws IllegalArgumentException if the template topic ID is not positive.
     */
    public TemplateTopic getTemplateTopic(long topicId) throws ForumException {
        // Rejected before any connection is opened.
        if (topicId <= 0) {
            throw new IllegalArgumentException();
        }
        Connection connection = null;
        TemplateTopic templateTopic = null;
        try {
            connection = datasource.getConnection();
            // A database error returns null rather than throwing.
            templateTopic = TemplateTopicDAO.findById(topicId, connection);
        } catch (SQLException e) {
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        return templateTopic;
    }

    /**
     * Retrieve all root topics of a template.
     *
     * @param template the template.
     *
     * @return a List containing a TemplateTopic object for each root topic.
     * 
     * @throws ForumException if there is an error.
     */
    public List getTemplateTopics(ForumTemplate template) throws ForumException {
        // The template must not be null. An id of zero or less leads to IllegalArgumentException
        // from the overload.
        return getTemplateTopics(template.getId());
    }

    /**
     * Retrieve all root topics of a template.
     *
     * @param templateId the template ID.
     *
     * @return a List containing a TemplateTopic object for each root topic.
     * 
     * @throws IllegalArgumentException if the template ID is not positive.
     * @throws ForumException if there is an error.
     */
    public List getTemplateTopics(long templateId) throws ForumException {
        // Non-positive ids are rejected before any connection is opened.
        if (templateId <= 0) {
            throw new IllegalArgumentException();
        }
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            return TemplateTopicDAO.findRootTopics(templateId, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Retrieve all direct subtopics of a topic.
     *
     * @param topic the topic.
     *
     * @return a List containing a TemplateTopic object for each subtopic.
     * 
     * @throws ForumException if there is an error.
     */
    public List getTemplateSubtopics(TemplateTopic topic) throws ForumException {
        // The topic must not be null; its id is validated by the overload.
        return getTemplateSubtopics(topic.getId());
    }

    /**
     * Retrieve all direct subtopics of a topic.
     *
     * @param topicId the topic ID.
     *
     * @return a List containing a TemplateTopic object for each subtopic.
     * 
     * @throws IllegalArgumentException if the topic ID is not positive.
     * @throws ForumException if there is an error.
     */
    public List getTemplateSubtopics(long topicId) throws ForumException {
        if (topicId <= 0) {
            throw new IllegalArgumentException();
        }
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            return TemplateTopicDAO.findByParentId(topicId, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Create a new root topic in the specified template.
     *
     * @param template the template to add the topic to.
     * @param topic the template topic to create.
     *
     * @return a copy of the specified topic with the topic ID filled in.
     *
     * @throws ForumException if there is an error.
     */
    public TemplateTopic createTemplateTopic(ForumTemplate template, TemplateTopic topic) 
        throws ForumException {
        // The template must already be stored, and the topic must not be.
        if (template.getId() <= 0) {
            throw new ForumException("Invalid forum");
        }
        if (topic.getId() > 0) {
            throw new ForumException("Topic has already been created");
        }
        log.debug("createTopic: start");
        Connection connection = null;
        // The caller's topic is left unchanged; the returned copy carries the new id.
        TemplateTopic copy = new TemplateTopic(topic);
        try {
            // Only the template id is set here; the parent id is whatever the passed topic already
            // carried.
            copy.setTemplateId(template.getId());
            copy.setId(idGenHome.create().nextId());
            connection = datasource.getConnection();
            log.debug("saving the topic");
            TemplateTopicDAO.insert(copy, connection);
            log.debug("finished saving the topic");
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
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        log.debug("createTopic: end");
        return copy;
    }

    /**
     * Create a new subtopic.
     *
     * @param parent the parent topic.
     * @param topic the topic template to create.
     *
     * @return a copy of the specified topic with the topic ID filled in.
     *
     * @throws ForumException if there is an error.
     */
    public TemplateTopic createTemplateTopic(TemplateTopic parent, TemplateTopic topic) 
        throws ForumException {
        // The parent must already be stored, and the new topic must not be.
        if (parent.getId() <= 0) {
            throw new ForumException("Invalid parent topic");
        }
        if (topic.getId() > 0) {
            throw new ForumException("Topic has already been created");
        }
        Connection connection = null;
        TemplateTopic copy = new TemplateTopic(topic);
        try {
            copy.setParentId(parent.getId());
            // The template id is inherited from the parent, so a subtopic always belongs to its
            // parent's template.
            copy.setTemplateId(parent.getTemplateId());
            copy.setId(idGenHome.create().nextId());
            connection = datasource.getConnection();
            TemplateTopicDAO.insert(copy, connection);
        } catch (CreateException e) {
            throw new ForumException("" + e);
        } catch (IdGenException e) {
            throw new ForumException("" + e);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        return copy;
    }

    /**
     * Update properties of an existing topic template.
     *
     * @param topic the topic to update.
     * 
     * @throws ForumException if there is an error.
     */
    public void updateTemplateTopic(TemplateTopic topic) throws ForumException {
        // Only stored topics, with a positive id, can be updated.
        if (topic.getId() <= 0) {
            throw new ForumException("Invalid topic");
        }
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            TemplateTopicDAO.update(topic, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Delete an existing template topic.
     *
     * @param topic the topic to delete.
     * 
     * @throws ForumException if there is an error.
     */
    public void deleteTemplateTopic(TemplateTopic topic) throws ForumException {
        // No id check here, unlike updateTemplateTopic.
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            TemplateTopicDAO.delete(topic, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Re-index all forums.
     *
     * @throws ForumException if there is an error.
     */
    public void reindexAllForums() throws ForumException {
        Connection connection = null;
        List forums = null;
        try {
            // This connection is closed before reindexing starts, because each reindexForum call
            // opens its own. An exception from one forum propagates and stops the loop, leaving
            // later forums unindexed.
            connection = datasource.getConnection();
            forums = ForumDAO.findAll(connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
        if (forums != null) {
            for (Iterator it = forums.iterator(); it.hasNext();) {
                Forum forum = (Forum) it.next();
                reindexForum(forum);
            }
        }
    }

    /**
     * Re-index the specified forum.
     *
     * @param forum the forum to re-index.
     *
     * @throws ForumException if there is an error.
     */
    public void reindexForum(Forum forum) throws ForumException {
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            // Walks each root topic depth first. The forum aggregates are updated last, so they
            // see the already updated topic aggregates.
            List topics = TopicDAO.findRootTopics(forum, connection);
            for (Iterator it = topics.iterator(); it.hasNext();) {
                reindex(forum.getId(), (Topic) it.next(), connection);
            }
            ForumDAO.updateAggregates(forum, connection);
        } catch (SQLException e) {
            throw new ForumException("" + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Children come first (subtopics, then threads) and the topic's own aggregates after them, so
     * totals roll up from the bottom. removeIndex before index replaces the search entry instead
     * of adding a second one.
     */
    private void reindex(long forumId, Topic topic, Connection connection) 
        throws SQLException, ForumSearchException {
        List subTopics = TopicDAO.findByParent(topic, connection);
        for (Iterator it = subTopics.iterator(); it.hasNext();) {
            Topic subTopic = (Topic) it.next();
            reindex(forumId, subTopic, connection);
        }
        List threads = ThreadDAO.findByTopic(topic, connection);
        for (Iterator it = threads.iterator(); it.hasNext();) {
            Thread thread = (Thread) it.next();
            reindex(forumId, thread, connection);
        } 
        TopicDAO.updateAggregates(topic, connection);
        ForumSearch search = new ForumSearch(datasource, forumId);
        search.removeIndex(topic);
        search.index(topic);
    }

    private void reindex(long forumId, Thread thread, Connection connection) 
        throws SQLException, ForumSearchException {
        // Posts are reindexed before the thread aggregates and initial post are recomputed. The
        // forum id is passed down because none of the reindexed objects is asked for it.
        List posts = PostDAO.findByThread(thread, connection);
        for (Iterator it = posts.iterator(); it.hasNext();) {
            Post post = (Post) it.next();
            reindex(forumId, post, connection);
        }
        ThreadDAO.updateAggregates(thread, connection);
        ThreadDAO.updateInitialPost(thread, connection);
        ForumSearch search = new ForumSearch(datasource, forumId);
        search.removeIndex(thread);
        search.index(thread);
    }

    private void reindex(long forumId, Post post, Connection connection) 
        throws SQLException, ForumSearchException {
        ForumSearch search = new ForumSearch(datasource, forumId);
        search.removeIndex(post);
        search.index(post);
    }
}
