/*
 * ThreadDAO maps forum_threads rows to Thread objects and writes changes back, always through a
 * Connection supplied by the caller, which it never commits or closes. Every read joins each
 * thread to its initial post and last post and to their users, skips rows whose status_id is 0,
 * and turns each row into a Thread in populateFromResultSet. Writes cover insert, subject update,
 * soft delete by status, and the stored summary columns num_posts, initial_post_id and
 * last_post_id. Those columns can be recomputed from forum_posts or set directly when the post is
 * already known. Each method closes its own statements and result sets in finally blocks and
 * ignores failures while closing, so an SQLException from the work itself still reaches the
 * caller.
 */
package com.galvonor.forum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class provides DAO services for the Thread class
 */
 
final class ThreadDAO
{
    /**
     * Used for logging
     */
     
    private static Logger log = Logger.getLogger(ThreadDAO.class);
    
    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ThreadDAO() {}

    /**
     * Get all Threads.
     *
     * @param connection the database connection to use
     */
    
    static List findAll(Connection connection) throws SQLException
    {
        // Both start as null so the finally block can tell which resources were opened before a
        // failure.
        PreparedStatement statement = null;
        ResultSet set = null;
        
    	// Returned even when no row matches, so callers get an empty list rather than null.
    	List retVal = new LinkedList();
        
        try 
        {
            // The pi and ui joins find the initial post's user, and the p and u joins find the
            // last post's user. Outer joins keep threads whose post ids match no row, and those
            // columns come back as SQL NULL. Rows with status_id 0 are left out, and thread_id
            // breaks ties between equal create times so the order is stable.
            statement = connection.prepareStatement("select r.*, ui.user_id, p.post_time last_post_time, p.login_id, u.user_id last_post_user_id from forum_threads r " +
                                                    "left outer join forum_posts pi on (r.initial_post_id = pi.post_id) left outer join security_user ui on (pi.login_id = ui.login_id) " +
                                                    "left outer join forum_posts p on (r.last_post_id = p.post_id) left outer join security_user u on (p.login_id = u.login_id) " +
                                                    "where r.status_id <> 0 " +
                                                    "order by r.create_time asc, r.thread_id asc");
            set = statement.executeQuery();
            
            while (set.next())
            {
                retVal.add(populateFromResultSet(set));
            }
        
        }
        finally
        {
            // The result set is closed before its statement, and close errors are swallowed so
            // they cannot hide an exception thrown in the try block.
            if (set != null)
            {
                try 
                {
                    set.close();
                }
                catch (SQLException ex) 
                {
                }
            }
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
        return retVal;
    }
    
    /**
     * Get the Thread with the specified id.
     *
     * @param id the id of the Thread to retrieve
     * @param connection the database connection to use
     */

    static Thread findById(long id, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        ResultSet set = null;
        
        // Stays null when no thread with this id has a status_id other than 0, so a soft-deleted
        // thread is not found here.
        Thread retVal = null;
        
        try 
        {
            statement = connection.prepareStatement("select r.*, ui.user_id, p.post_time last_post_time, p.login_id, u.user_id last_post_user_id from forum_threads r " +
                                                    "left outer join forum_posts pi on (r.initial_post_id = pi.post_id) left outer join security_user ui on (pi.login_id = ui.login_id) " +
                                                    "left outer join forum_posts p on (r.last_post_id = p.post_id) left outer join security_user u on (p.login_id = u.login_id) " +
                                                    "where r.status_id <> 0 and r.thread_id = ?");
            statement.setLong(1, id);
            set = statement.executeQuery();
            
            // Only the first row is read; thread_id is used as the thread's identity everywhere in
            // this class.
            if (set.next())
            {
                retVal = populateFromResultSet(set);
            }
        
        }
        finally
        {
            if (set != null)
            {
                try 
                {
                    set.close();
                }
                catch (SQLException ex) 
                {
                }
            }
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
        return retVal;
    }
    
    /**
     * Get all Threads within the specified Topic.
     *
     * @param topic the Topic of Threads to retrieve
     * @param connection the database connection to use
     */

    static List findByTopic(Topic topic, Connection connection) throws SQLException
    {
        // Only the id is used, and a null topic throws NullPointerException before any query runs.
        return findByTopicId(topic.getId(), connection);
    }

    /**
     * Get all Threads within the specified Topic.
     *
     * @param topicId the ID of the Topic of the Threads to retrieve
     * @param connection the database connection to use
     */

    static List findByTopicId(long topicId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        ResultSet set = null;
        
    	List retVal = new LinkedList();
        
        try 
        {
            // Same joins and ordering as findAll, narrowed to one topic.
            statement = connection.prepareStatement("select r.*, ui.user_id, p.post_time last_post_time, p.login_id, u.user_id last_post_user_id from forum_threads r " +
                                                    "left outer join forum_posts pi on (r.initial_post_id = pi.post_id) left outer join security_user ui on (pi.login_id = ui.login_id) " +
                                                    "left outer join forum_posts p on (r.last_post_id = p.post_id) left outer join security_user u on (p.login_id = u.login_id) " +
                                                    "where r.status_id <> 0 and r.topic_id = ? order by r.create_time asc, r.thread_id asc");
            statement.setLong(1, topicId);
            set = statement.executeQuery();
            
            while (set.next())
            {
                retVal.add(populateFromResultSet(set));
            }
        
        }
        finally
        {
            if (set != null)
            {
                try 
                {
                    set.close();
                }
                catch (SQLException ex) 
                {
                }
            }
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
        return retVal;
    }
    
    /**
     * This method populates the object from the result set.
     */
    
    
    private static Thread populateFromResultSet(ResultSet set) throws SQLException
    {
        // A new Thread is built for each row; its posts vector stays empty because no query here
        // loads posts.
        Thread instance = new Thread();
        instance.setId(set.getLong("thread_id"));
        instance.setStatus(set.getLong("status_id"));
        instance.setTopicId(set.getLong("topic_id"));
        instance.setSubject(set.getString("subject"));
        instance.setInitialPostId(set.getLong("initial_post_id"));
        // The three user columns come from the joins: user_id is the initial post's user,
        // last_post_user_id is the last post's user, and login_id is the last post's login. For
        // SQL NULL, getString gives null and getLong gives 0.
        instance.setInitialPostUsername(set.getString("user_id"));
        instance.setLastPostId(set.getLong("last_post_id"));
        instance.setLastPostUsername(set.getString("last_post_user_id"));
        instance.setLastPostUserId(set.getLong("login_id"));
        // last_post_time comes from the joined last post row, not from a column of forum_threads.
        instance.setLastPostTime(ForumUtil.timestampToDate(set.getTimestamp("last_post_time")));
        instance.setNumPosts(set.getInt("num_posts"));
        instance.setCreateTime(ForumUtil.timestampToDate(set.getTimestamp("create_time")));
        
        return instance;
    }
    
    /**
     * Insert the Thread into the database with the active status (1).
     */
    
    static void insert(Thread thread, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            statement = connection.prepareStatement("insert into forum_threads (" +
            "  status_id, thread_id, topic_id, subject, create_time) values (?,?,?,?,?)");
            // New rows always get ForumElementStatus.ACTIVE, whatever status the Thread holds.
            // initial_post_id, last_post_id and num_posts are not written here; the update methods
            // below set them.
            statement.setLong(1, ForumElementStatus.ACTIVE);
            statement.setLong(2, thread.getId());
            statement.setLong(3, thread.getTopicId());
            statement.setString(4, thread.getSubject());
            statement.setTimestamp(5, ForumUtil.dateToTimestamp(thread.getCreateTime()));
            statement.execute();
        }
        finally 
        {
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }
   
    
    /**
     * Update the subject of the Thread in the database.
     */
    
    static void update(Thread thread, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            // Only the subject changes; topic, status, create time and the post columns keep their
            // stored values.
            statement = connection.prepareStatement("update forum_threads set " +
            " subject = ? where thread_id = ?");
            statement.setString(1, thread.getSubject());
            statement.setLong(2, thread.getId());    
            statement.execute();
        }
        finally 
        {
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }
    
    /**
     * Update the aggregate information on the database.
     */
    
    static void updateAggregates(Thread thread, Connection connection) throws SQLException
    {
        updateAggregates(thread.getId(), connection);
    }
    
    /**
     * Update the aggregate information on the database.
     */
   
    static void updateAggregates(long threadId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            // The subquery counts only posts whose status_id is not 0, so soft-deleted posts are
            // left out of num_posts. The same threadId is bound twice, once for the count and once
            // for the row being updated.
            statement = connection.prepareStatement("update forum_threads set " +
            " num_posts = (select count(*) from forum_posts where status_id <> 0 and thread_id = ?)" +
            " where thread_id = ?");
            statement.setLong(1, threadId);    
            statement.setLong(2, threadId);    
            statement.execute();
        }
        finally 
        {
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
        // Runs after the count statement is closed. It recomputes last_post_id from the same
        // active posts, while initial_post_id stays as it was.
        updateLastPost(threadId, connection);
    }
    
    /**
     * Update the initial post for a thread.
     */
    
    static void updateInitialPost(Thread thread, Connection connection) throws SQLException
    {
        updateInitialPost(thread.getId(), connection);
    }
    
    /**
     * Update the initial post for a thread.
     */
   
    static void updateInitialPost(long threadId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        ResultSet set = null;
        // A value of 0 means no active post was found, and then no update follows.
        long initialPostId = 0;
        try {
        	// Picks the earliest active post, with ties broken by the lower id: if posts 7 and 5
        	// share the same post_time, post 5 becomes the initial post.
        	statement = connection.prepareStatement("select post_id, post_time from forum_posts where status_id <> 0 and thread_id = ? order by post_time asc, post_id asc");
            statement.setLong(1, threadId);
            set = statement.executeQuery();
            if (set.next())
            {
                initialPostId = set.getLong("post_id");
            } 
        } finally {
        	// Both are closed here, before the statement variable is used again for the update
        	// below.
        	close(set); close(statement);
        }
        // A thread with no active posts keeps its current initial_post_id; it is not cleared.
        if (initialPostId != 0) {
			try {
				statement = connection.prepareStatement("update forum_threads set "
						+ " initial_post_id = ? where thread_id = ?");
				statement.setLong(1, initialPostId);
				statement.setLong(2, threadId);
				statement.execute();
			} finally {
				close(statement);
        	}
        }
    }
    
    /**
     * Update the last post for a thread.
     */
    
    static void updateLastPost(Thread thread, Connection connection) throws SQLException
    {
        updateLastPost(thread.getId(), connection);
    }
    
    /**
     * Update the last post for a thread.
     */
   
    static void updateLastPost(long threadId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        ResultSet set = null;
        long lastPostId = 0;
        try {
        	// Orders the reverse of updateInitialPost: the latest post_time wins, and among equal
        	// times the higher post_id wins.
        	statement = connection.prepareStatement("select post_id, post_time from forum_posts where status_id <> 0 and thread_id = ? order by post_time desc, post_id desc");
            statement.setLong(1, threadId);
            set = statement.executeQuery();
            if (set.next())
            {
                lastPostId = set.getLong("post_id");
            } 
        } finally {
        	close(set); close(statement);
        }
        // As with the initial post, a thread with no active posts keeps its current last_post_id.
        if (lastPostId != 0) {
			try {
				statement = connection.prepareStatement("update forum_threads set "
						+ " last_post_id = ? where thread_id = ?");
				statement.setLong(1, lastPostId);
				statement.setLong(2, threadId);
				statement.execute();
			} finally {
				close(statement);
        	}
        }
    }
    
    /**
     * Update the last post for a thread.
     */
    
    static void updateLastPost(Thread thread, Post lastPost, Connection connection) throws SQLException
    {
        updateLastPost(thread.getId(), lastPost.getId(), connection);    
    }
    
    /**
     * Update the last post for a thread and increment its post count.
     */
   
    static void updateLastPost(long threadId, long lastPostId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            // Adds one to num_posts instead of counting again, so it should be called once per
            // newly added post: a stored count of 4 becomes 5. Calling it twice for one post
            // counts that post twice, and only updateAggregates brings the count back in line with
            // forum_posts.
            statement = connection.prepareStatement("update forum_threads set " +
            " last_post_id = ?, num_posts = num_posts + 1 where thread_id = ?");
            statement.setLong(1, lastPostId);    
            statement.setLong(2, threadId);    
            statement.execute();
        }
        finally 
        {
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }

    /**
     * Update the initial post for a thread.
     */
    
    static void updateInitialPost(Thread thread, Post initialPost, Connection connection) throws SQLException
    {
        // Logs the thread and the post through their toString output at debug level, then
        // delegates by id.
        log.debug("ThreadDAO.updateInitialPost: start");
        log.debug(thread.toString());
        log.debug(initialPost.toString());
        updateInitialPost(thread.getId(), initialPost.getId(), connection);
        log.debug("ThreadDAO.updateInitialPost: end");
    }
    
    /**
     * Update the initial post for a thread.
     */
   
    static void updateInitialPost(long threadId, long initialPostId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            // Stores the given id as it is; nothing here checks that the post belongs to this
            // thread or is its earliest one. updateInitialPost(long, Connection) derives the id
            // from forum_posts instead.
            statement = connection.prepareStatement("update forum_threads set " +
            " initial_post_id = ? where thread_id = ?");
            statement.setLong(1, initialPostId);    
            statement.setLong(2, threadId);    
            statement.execute();
        }
        finally 
        {
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }

    /**
     * Marks the Thread as deleted in the database.
     */
    
    static void delete(Thread thread, Connection connection) throws SQLException
    {
        delete(thread.getId(), connection);
    }

    /**
     * Marks the Thread as deleted in the database by setting its status to 0.
     */
    
    
    static void delete(long id, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            statement = connection.prepareStatement("update forum_threads set " +
            " status_id = ? where thread_id = ?");
            // Soft delete: the row stays in forum_threads with its posts and columns, and the
            // finders above leave it out only while its status_id is 0.
            statement.setLong(1, ForumElementStatus.DELETED);
            statement.setLong(2, id);
            statement.execute();
        }
        finally 
        {
            if (statement != null)
            {
                try 
                {
                    statement.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }

    /**
     * Close specified Statement.
     *
     * @param ps the Statement to close
     */
    protected static void close(PreparedStatement ps) {
        // A null argument is ignored, so callers can close in finally without checking whether
        // prepareStatement succeeded; close errors are swallowed.
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Close specified ResultSet.
     *
     * @param rs the ResultSet to close
     */
    protected static void close(ResultSet rs) {
        // Same rule as the statement version: a null is ignored and errors from close are
        // swallowed.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
    }
}
