/*
 * Reads and writes rows of forum_master over a Connection the caller supplies, and maps each row
 * to a Forum. The three finders share one select that left-joins the forum's last post and that
 * post's author, and each passes its rows through populateFromResultSet. No method removes a row:
 * delete and close only change status_id. The counters and last_post_id are recomputed from
 * forum_topics by updateAggregates, which ends by calling updateLastPost. Methods close the
 * statements and result sets they open and swallow errors from close, but they never close, commit
 * or roll back the connection, which stays the caller's to manage.
 */
package com.galvonor.forum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

final class ForumDAO
{
    private static Logger log = Logger.getLogger(ForumDAO.class);

    /**
     * Everything here is static, and the private constructor keeps the class from being
     * instantiated.
     */
    private ForumDAO()
    {
    }
    
     
    /**
     * Returns the forums whose status_id is not 0, ordered by forum_id. When nothing matches, the
     * result is an empty list rather than null.
     */
    static List findAll(Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List forums = new LinkedList();

        try
        {
            // The left outer joins keep forums that have no last post, or whose post has no
            // matching user; post_time and user_id then come back as SQL NULL.
            ps = conn.prepareStatement(
                "select f.*, p.post_time, u.user_id from forum_master f " +
                "left outer join forum_posts p on (f.last_post_id = p.post_id) " +
		        "left outer join security_user u on (p.login_id = u.login_id) " +
                "where f.status_id <> 0 order by f.forum_id");

            rs = ps.executeQuery();
            while (rs.next())
            {
                forums.add(populateFromResultSet(rs));
            }
        }
        finally
        {
            // Errors from close are swallowed so that they cannot replace an exception already
            // thrown by the query.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    rs = null;
                }
            }
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
        return forums;
    }


    static List findAllActive(Connection conn) throws SQLException
    {
        // Delegates to the exact-match query, so only rows whose status equals ACTIVE are
        // returned.
        return findByStatus(ForumElementStatus.ACTIVE, conn);
    }
    
    
    static List findAllClosed(Connection conn) throws SQLException
    {
        // Status 2 is the value close() writes, so this lists the forums closed through this
        // class.
        return findByStatus(2L, conn);
    }

    
    /**
     * Matches status_id exactly, unlike findAll, which takes every status except 0; a status that
     * no row has gives an empty list.
     */
    static List findByStatus(long status, Connection conn) throws 
            SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List forums = new LinkedList();

        try
        {
            ps = conn.prepareStatement(
                "select f.*, p.post_time, u.user_id from forum_master f " +
                "left outer join forum_posts p on (f.last_post_id = p.post_id) " +
                "left outer join security_user u on (p.login_id = u.login_id) " +
                "where f.status_id = ? order by f.forum_id");
            ps.setLong(1, status);
            rs = ps.executeQuery();
            while (rs.next())
            {
                forums.add(populateFromResultSet(rs));
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    rs = null;
                }
            }
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
        return forums;
    }


    /**
     * Matches on forum_id alone, so deleted and closed forums are found too. When no row matches,
     * it returns null instead of throwing.
     */
    static Forum findById(long forumId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Forum forum = null;

        try
        {
            ps = conn.prepareStatement(
                "select f.*, p.post_time, u.user_id from forum_master f " +
                "left outer join forum_posts p on (f.last_post_id = p.post_id) " +
                "left outer join security_user u on (p.login_id = u.login_id) " +
                "where f.forum_id = ?");
            ps.setLong(1, forumId);
            rs = ps.executeQuery();
            // Only the first row is mapped.
            if (rs.next())
            {
                forum = populateFromResultSet(rs);
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    rs = null;
                }
            }
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
        return forum;
    }


    /**
     * Reads the current row by column name, so it depends on the f.*, p.post_time and u.user_id
     * columns of the finders' select. getLong gives 0 for SQL NULL, so a forum without a last post
     * gets lastPostId 0, while getString and getTimestamp give null for user_id and post_time.
     */
    private static Forum populateFromResultSet(ResultSet rs) throws 
            SQLException
    {
        Forum forum = new Forum();
        forum.setId(rs.getLong("forum_id"));
        forum.setStatus(rs.getLong("status_id"));
        forum.setName(rs.getString("name"));
        forum.setLastPostId(rs.getLong("last_post_id"));
        forum.setLastPostUsername(rs.getString("user_id"));
        forum.setLastPostTime(ForumUtil.timestampToDate(rs.getTimestamp("post_time")));
        forum.setNumTopics(rs.getLong("num_topics"));
        forum.setTotalTopics(rs.getLong("total_topics"));
        forum.setTotalThreads(rs.getLong("total_threads"));
        forum.setTotalPosts(rs.getLong("total_posts"));
        forum.setData1(rs.getString("data1"));
        forum.setData2(rs.getString("data2"));
        forum.setData3(rs.getString("data3"));
        forum.setData4(rs.getString("data4"));
        forum.setCreateTime(ForumUtil.timestampToDate(rs.getTimestamp("create_time")));  
        forum.setCloseTime(ForumUtil.timestampToDate(rs.getTimestamp("closed_time")));  
      
        return forum;
    }


    /**
     * The caller must supply the forum id, and the status is always written as ACTIVE, whatever
     * the Forum object holds. The counters, last_post_id and closed_time are not written here, so
     * they keep the table's defaults until updateAggregates, updateLastPost or close sets them.
     */
    static void insert(Forum forum, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(
                "insert into forum_master (" +
                "  status_id, forum_id, create_time, name, data1, " +
                "data2, data3, data4" +
                ") values (?,?,?,?,?, ?,?,?)");
            ps.setLong(1, ForumElementStatus.ACTIVE);
            ps.setLong(2, forum.getId()); 
            ps.setTimestamp(3, ForumUtil.dateToTimestamp(forum.getCreateTime()));
            ps.setString(4, forum.getName());
            ps.setString(5, forum.getData1()); 
            ps.setString(6, forum.getData2()); 
            ps.setString(7, forum.getData3()); 
            ps.setString(8, forum.getData4()); 
            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
    }


    /**
     * Changes only the name and the four data fields; status, times, counters and last post are
     * left as they are. An id that matches no row updates nothing and raises no error.
     */
    static void update(Forum forum, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(
                "update forum_master set " +
                " name = ?, data1 = ?, data2 = ?, " +
                "data3 = ?, data4 = ?" +
                " where forum_id = ?");
            ps.setString(1, forum.getName());
            ps.setString(2, forum.getData1());
            ps.setString(3, forum.getData2());
            ps.setString(4, forum.getData3());
            ps.setString(5, forum.getData4());
            ps.setLong(6, forum.getId());
            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
    }
    
    
    static void updateAggregates(Forum forum, Connection conn) throws SQLException
    {
        // Convenience overload that uses only the forum's id.
        updateAggregates(forum.getId(), conn);
    }
    
    
    /**
     * Recounts the forum's counters from its live top-level topics (status_id not 0 and no parent
     * topic) and writes them, then refreshes last_post_id. total_topics counts the top-level
     * topics plus their subtopics: three topics holding 2, 0 and 1 subtopics give 3 + 3 = 6.
     */
    static void updateAggregates(long forumId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        long numTopics = 0;
        long totalTopics = 0;
        long totalThreads = 0;
        long totalPosts = 0;
        try
        {
            ps = conn.prepareStatement(
                "select count(*) num_topics, " +
                    "sum(total_subtopics) + count(*) total_topics, " +
                    "sum(total_threads) total_threads, " +
                    "sum(total_posts) total_posts " +
                "from forum_topics where status_id <> 0 " +
                "and parent_topic_id is null " +
                "and forum_id = ?");
            ps.setLong(1, forumId);
            rs = ps.executeQuery();
            // An aggregate query without GROUP BY yields one row. With no topics, count(*) is 0
            // and the sums are NULL, which getLong reads as 0, so the forum is reset to zeros.
            if (rs.next())
            {
                numTopics = rs.getLong("num_topics");
                totalTopics = rs.getLong("total_topics");
                totalThreads = rs.getLong("total_threads");
                totalPosts = rs.getLong("total_posts");
            }
            rs.close();
            rs = null;
            // The select statement is closed before ps is reused, because the finally block closes
            // only the statement ps holds last.
            ps.close();
            ps = null;
            ps = conn.prepareStatement(
                "update forum_master set " +
                " num_topics = ?, total_topics = ?, total_threads = ?, " +
                "total_posts = ? " +
                "where forum_id = ?");
            ps.setLong(1, numTopics);
            ps.setLong(2, totalTopics);
            ps.setLong(3, totalThreads);
            ps.setLong(4, totalPosts);
            ps.setLong(5, forumId);
            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
        // Runs after the finally block, so the last post is refreshed only when the counter update
        // did not throw.
        updateLastPost(forumId, conn);
    }
    
    
    static void updateLastPost(Forum forum, Connection conn) throws SQLException
    {
        updateLastPost(forum.getId(), conn);
    }
    
    
    /**
     * Points last_post_id at the newest last post among the forum's live top-level topics, or sets
     * it to null when there is none.
     */
    static void updateLastPost(long forumId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            // Get the last post for all top level topics in this forum
            ps = conn.prepareStatement(
                "select p.post_id, p.post_time from forum_posts p, forum_topics t " +
                "where p.post_id = t.last_post_id " +
                "and t.status_id <> 0 " + 
                "and t.parent_topic_id is null " +
                "and t.last_post_id is not null " +
                "and t.forum_id = ? order by post_time desc, post_id desc");
            ps.setLong(1, forumId);
            rs = ps.executeQuery();
            long postId = 0;
            // Sorting by post_time and then post_id, both descending, makes the first row the
            // newest post; when two posts share a time, the higher id wins.
            if (rs.next())
            {
                postId = rs.getLong("post_id");
                ps.close();
                ps = null;
                // getLong reads a NULL post_id as 0, and in that case the forum row is left
                // unchanged.
                if (postId > 0)
                {
                    ps = conn.prepareStatement(
                        "update forum_master set " +
                        " last_post_id = ? " +
                        "where forum_id = ?");
                    ps.setLong(1, postId);
                    ps.setLong(2, forumId);
                    ps.execute();
                }
            }
            else
            {
                // No topic qualifies, so the forum's last post is cleared.
                ps.close();
                ps = conn.prepareStatement(
                    "update forum_master set last_post_id = null where forum_id = ?");
                ps.setLong(1, forumId);
                ps.execute();
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    rs = null;
                }
            }
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
    }
    
    
    static void updateLastPost(Forum forum, Post post, Connection conn) throws SQLException
    {
        updateLastPost(forum.getId(), post.getId(), conn);
    }

    
    /**
     * Handles one new post without a recount: it sets the post as the last post and adds one to
     * total_posts. Post times are not compared, so passing an older post still makes it the last
     * one; updateAggregates recomputes both values from the topics.
     */
    static void updateLastPost(long forumId, long postId, Connection conn) 
            throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(
                "update forum_master set " +
                " last_post_id = ?, total_posts = total_posts + 1 " +
                "where forum_id = ?");
            ps.setLong(1, postId);
            ps.setLong(2, forumId);
            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
    }

    
    static void delete(Forum forum, Connection conn) throws SQLException
    {
        delete(forum.getId(), conn);
    }


    /**
     * Only status_id changes, to DELETED, so the row and its counters remain and findById still
     * returns it. Whether findAll hides it depends on DELETED being 0, the one status findAll
     * excludes.
     */
    static void delete(long forumId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(
                "update forum_master set status_id = ? " +
                "where forum_id = ?");
            ps.setLong(1, ForumElementStatus.DELETED);
            ps.setLong(2, forumId);
            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
    }


    static void close(Forum forum, Connection conn) throws SQLException
    {
        close(forum.getId(), conn);
    }


    /**
     * Sets status 2, the value findAllClosed queries, and records closed_time.
     */
    static void close(long forumId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(
                "update forum_master set status_id = ?, closed_time = ? " +
                "where forum_id = ?");
            ps.setLong(1, 2L);
            // The close time comes from the JVM's clock, not from the database.
            ps.setTimestamp(2, new Timestamp((new Date()).getTime())); 
            ps.setLong(3, forumId);
            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException sqlEx) {}
                finally
                {
                    ps = null;
                }
            }
        }
    }
}
