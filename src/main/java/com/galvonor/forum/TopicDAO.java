/*
 * Reads and writes forum_topics rows over a Connection the caller supplies; no method here opens,
 * commits or closes that connection. The finders each run one query joined to the topic's last
 * post and that post's user, and turn each row into a Topic through populateFromResultSet. insert
 * and update write the editable columns and delete changes the status. updateAggregates recomputes
 * a topic's counts from its direct children and threads, then calls updateLastPost to pick the
 * newest post. Statements and result sets are closed at the latest in finally blocks that drop
 * close errors, so the first SQLException reaches the caller.
 */
package com.galvonor.forum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
* Provides data access methods for the {@link Topic} domain object.
*/
final class TopicDAO
{
    private static Logger log = Logger.getLogger(TopicDAO.class);

    private TopicDAO()
    {}

    /**
     * Returns null when no row has this id. Unlike the list finders it does not filter on status,
     * so a row that delete has marked is still found.
     */
    static Topic findById(long id, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Topic topic = null;

        try
        {
            // Outer joins keep a topic that has no last post, or whose post has no matching user;
            // the joined columns then come back NULL.
            ps = conn.prepareStatement(
                "select t.*, " +
                    "p.post_time, p.login_id, " +
                    "u.user_id " +
                "from forum_topics t " +
                    "left outer join forum_posts p on (t.last_post_id = p.post_id) " +
                    "left outer join security_user u on (p.login_id = u.login_id) " +
                "where t.topic_id = ?");
            ps.setLong(1, id);

            rs = ps.executeQuery();
            if (rs.next())
            {
                topic = populateFromResultSet(rs);
            }
        }
        finally
        {
            // Close errors are swallowed so they cannot replace an exception already thrown in the
            // try block; the result set is closed before its statement.
            if (rs != null)
            {
                try
                {
                    rs.close();
                    rs = null;
                }
                catch (SQLException ignore) {}
            }

            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }

        return topic;
    }

    static List findByForum(Forum forum, Connection conn) throws SQLException
    {
        return findByForumId(forum.getId(), conn);
    }

    /**
     * Returns the forum's topics with a non-zero status at every depth, not only the roots,
     * ordered by display_order with topic_id breaking ties; the list is empty, never null, when
     * nothing matches.
     */
    static List findByForumId(long forumId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List all = new LinkedList();

        try
        {
            ps = conn.prepareStatement(
                "select t.*, " +
                    "p.post_time, p.login_id, " +
                    "u.user_id " +
                "from forum_topics t " +
                    "left outer join forum_posts p on (t.last_post_id = p.post_id) " +
                    "left outer join security_user u on (p.login_id = u.login_id) " +
                "where t.status_id <> 0 " +
                "and t.forum_id = ? "+
                "order by t.display_order, t.topic_id");
            ps.setLong(1, forumId);

            rs = ps.executeQuery();
            while (rs.next())
            {
                all.add(populateFromResultSet(rs));
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                    rs = null;
                }
                catch (SQLException ignore) {}
            }

            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }

        return all;
    }


    static List findByParent(Topic parent, Connection conn)
            throws SQLException
    {
        return findByParentId(parent.getId(), conn);
    }

    /**
     * Direct children only; grandchildren are not included.
     */
    static List findByParentId(long parentId, Connection conn)
            throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List all = new LinkedList();

        try
        {
            ps = conn.prepareStatement(
                "select t.*, " +
                    "p.post_time, p.login_id, " +
                    "u.user_id " +
                "from forum_topics t " +
                    "left outer join forum_posts p on (t.last_post_id = p.post_id) " +
                    "left outer join security_user u on (p.login_id = u.login_id) " +
                "where t.status_id <> 0 " +
                "and t.parent_topic_id = ? "+
                "order by t.display_order, t.topic_id");
            ps.setLong(1, parentId);

            rs = ps.executeQuery();
            while (rs.next())
            {
                all.add(populateFromResultSet(rs));
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                    rs = null;
                }
                catch (SQLException ignore) {}
            }

            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }

        return all;
    }

    static List findRootTopics(Forum forum, Connection conn)
            throws SQLException
    {
        return findRootTopics(forum.getId(), conn);
    }

    /**
     * Top-level topics are the rows stored with a NULL parent, which is how insert writes a
     * parentId of 0 or less.
     */
    static List findRootTopics(long forumId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List all = new LinkedList();

        try
        {
            ps = conn.prepareStatement(
                "select t.*, " +
                    "p.post_time, p.login_id, " +
                    "u.user_id " +
                "from forum_topics t " +
                    "left outer join forum_posts p on (t.last_post_id = p.post_id) " +
                    "left outer join security_user u on (p.login_id = u.login_id) " +
                "where t.parent_topic_id is null and t.status_id <> 0 " +
                "and t.forum_id = ? "+
                "order by t.display_order, t.topic_id");
            ps.setLong(1, forumId);

            rs = ps.executeQuery();
            while (rs.next())
            {
                all.add(populateFromResultSet(rs));
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                    rs = null;
                }
                catch (SQLException ignore) {}
            }

            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }

        return all;
    }

    /**
     * Reads the current row without moving the cursor. getLong and getInt return 0 for SQL NULL,
     * so a root topic gets parentId 0 and a topic with no last post gets lastPostId 0 and a
     * last-post user id of 0, while string columns come back null. The child lists stay empty.
     */
    private static Topic populateFromResultSet(ResultSet rs) throws SQLException
    {
        Topic topic = new Topic();
        topic.setId(rs.getLong("topic_id"));
        topic.setStatus(rs.getLong("status_id"));
        topic.setForumId(rs.getLong("forum_id"));
        topic.setParentId(rs.getLong("parent_topic_id"));
        topic.setName(rs.getString("topic_name"));
        topic.setDescription(rs.getString("topic_text"));
        topic.setDisplayOrder(rs.getLong("display_order"));
        topic.setLastPostId(rs.getLong("last_post_id"));
        topic.setLastPostUsername(rs.getString("user_id"));
        topic.setLastPostUserId(rs.getLong("login_id"));
        // post_time belongs to the joined forum_posts row, not to forum_topics.
        topic.setLastPostTime(ForumUtil.timestampToDate(rs.getTimestamp("post_time")));
        topic.setNumSubtopics(rs.getInt("num_subtopics"));
        topic.setNumThreads(rs.getInt("num_threads"));
        topic.setTotalSubtopics(rs.getInt("total_subtopics"));
        topic.setTotalThreads(rs.getInt("total_threads"));
        topic.setTotalPosts(rs.getInt("total_posts"));
        topic.setCreateTime(ForumUtil.timestampToDate(rs.getTimestamp("create_time")));
        return topic;
    }

    /**
     * Writes only status, ids, name and text; aggregate and last-post columns are not set here,
     * and the status is always ACTIVE whatever the topic holds. The topic id must already be set,
     * since it is bound directly.
     */
    static void insert(Topic topic, Connection conn) throws SQLException
    {
        log.debug("TopicDAO.insert: start");
        log.debug(topic.toString());

        PreparedStatement ps = null;

        try
        {
            ps = conn.prepareStatement("insert into forum_topics ( " +
                " status_id, topic_id, forum_id, parent_topic_id, topic_name, topic_text) values (?,?,?,?,?, ?)");

            ps.setLong(1, ForumElementStatus.ACTIVE);
            ps.setLong(2, topic.getId());
            ps.setLong(3, topic.getForumId());
            // For example parentId 0 binds NULL, making the topic a root for findRootTopics, while
            // parentId 12 binds 12.
            if (topic.getParentId() > 0)
            {
                ps.setLong(4, topic.getParentId());
            }
            else
            {
                ps.setNull(4, Types.DECIMAL);
            }
            ps.setString(5, topic.getName());
            ps.setString(6, topic.getDescription());

            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }

        log.debug("TopicDAO.insert: end");
    }

    /**
     * Changes only name and text; status, parent, display order and counts are untouched. An id
     * with no row updates nothing and raises no error.
     */
    static void update(Topic topic, Connection conn) throws SQLException
    {
        log.debug("TopicDAO.update: start");
        log.debug(topic.toString());

        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement("update forum_topics set " +
                " topic_name = ?, topic_text = ? where topic_id = ?");
            ps.setString(1, topic.getName());
            ps.setString(2, topic.getDescription());
            ps.setLong(3, topic.getId());
            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }
        log.debug("TopicDAO.update: end");
    }

    static void updateAggregates(Topic topic, Connection conn) throws SQLException
    {
        updateAggregates(topic.getId(), conn);
    }

    /**
     * Recomputes one topic's cached counts from its active direct subtopics and threads, then
     * refreshes last_post_id. Subtree totals are built from the children's stored totals, so a
     * parent is only as current as its children: after a change deep in the tree, each topic on
     * the path to the root needs this call, child before parent.
     */
    static void updateAggregates(long topicId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        long numSubtopics = 0;
        long totalSubtopics = 0;
        long totalSubtopicThreads = 0;
        long totalSubtopicPosts = 0;
        long numThreads = 0;
        long totalThreadPosts = 0;

        /**
         * Handle "local" subtopic aggregates.
         */
        try
        {
            // With no GROUP BY this returns exactly one row even when there are no children; the
            // sums are then NULL, which getLong reads as 0. total_subtopics counts children plus
            // their descendants: two active children whose own totals are 3 and 0 give 3 + 0 + 2 =
            // 5.
            ps = conn.prepareStatement("select count(*) num_subtopics, " +
                "sum(total_subtopics) + count(*) total_subtopics, " +
                "sum(total_threads) total_subtopic_threads, " +
                "sum(total_posts) total_subtopic_posts " +
                "from forum_topics "+
                "where status_id <> 0 " +
                "and parent_topic_id = ?");
            ps.setLong(1, topicId);

            rs = ps.executeQuery();
            if (rs.next())
            {
                numSubtopics = rs.getLong("num_subtopics");
                totalSubtopics = rs.getLong("total_subtopics");
                totalSubtopicThreads = rs.getLong("total_subtopic_threads");
                totalSubtopicPosts = rs.getLong("total_subtopic_posts");
            }
            // Closed here so the variables can be reused for the next query; the finally block
            // closes only the last pair, and closing an already closed one again has no effect.
            rs.close();
            ps.close();

            /**
             * Handle "local" thread aggregates.
             */
            ps = conn.prepareStatement("select count(*) num_threads, " +
                "sum(num_posts) total_thread_posts " +
                "from forum_threads "+
                "where status_id <> 0 " +
                "and topic_id = ?");
            ps.setLong(1, topicId);

            rs = ps.executeQuery();
            if (rs.next())
            {
                numThreads = rs.getLong("num_threads");
                totalThreadPosts = rs.getLong("total_thread_posts");
            }
            rs.close();
            ps.close();

            ps = conn.prepareStatement("update forum_topics set " +
                " num_subtopics = ?, " +
                "num_threads = ?, " +
                "total_subtopics = ?, " +
                "total_threads = ?, " +
                "total_posts = ? "+
                "where topic_id = ?");
            ps.setLong(1, numSubtopics);
            ps.setLong(2, numThreads);
            ps.setLong(3, totalSubtopics);
            // Totals add this topic's own threads and posts to the children's: children with 4
            // threads and 30 posts, plus 2 own threads holding 5 posts, give total_threads 6 and
            // total_posts 35.
            ps.setLong(4, totalSubtopicThreads + numThreads);
            ps.setLong(5, totalSubtopicPosts + totalThreadPosts);
            ps.setLong(6, topicId);

            ps.execute();
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                    rs = null;
                }
                catch (SQLException ignore) {}
            }

            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }

        // Outside the try, so an exception while counting skips the last-post refresh.
        updateLastPost(topicId, conn);
    }

    static void updateLastPost(Topic topic, Connection conn) throws SQLException
    {
        updateLastPost(topic.getId(), conn);
    }

    /**
     * Sets last_post_id to the newest last post among this topic's active threads and active
     * direct subtopics, or to NULL when there is none. Subtopics contribute their own stored
     * last_post_id, so they must be current first.
     */
    static void updateLastPost(long topicId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        /**
         * Determine the new latest post for this topic (with preference
         * towards returning post IDs with higher values, therefore the
         * secondary ORDER BY parameter), if any.
         */
        try
        {
            // Sorted by post_time, then post_id, both descending, so the first row wins: two posts
            // at the same time with ids 7 and 9 yield 9. UNION also drops duplicate rows.
            ps = conn.prepareStatement("select p.post_time, " +
                "p.post_id " +
                "from forum_posts p, " +
                "forum_threads r " +
                "where p.post_id = r.last_post_id " +
                "and r.status_id <> 0 " +
                "and r.last_post_id is not null " +
                "and r.topic_id = ? " +
                "union " +
                "select p.post_time, " +
                "p.post_id " +
                "from forum_posts p, " +
                "forum_topics t " +
                "where p.post_id = t.last_post_id " +
                "and t.status_id <> 0 " +
                "and t.last_post_id is not null " +
                "and t.parent_topic_id = ? " +
            "order by 1 desc, 2 desc");
            ps.setLong(1, topicId);
            ps.setLong(2, topicId);

            rs = ps.executeQuery();

            long postId = 0;

            if (rs.next())
            {
                // A first row whose post_id is 0 or less leaves last_post_id as it was.
                postId = rs.getLong("post_id");

                /**
                 * The post MUST have a valid value to update the last post
                 * column.
                 */
                if (postId > 0)
                {
                    rs.close();
                    ps.close();

                    ps = conn.prepareStatement("update forum_topics set " +
                        " last_post_id = ? "+
                       "where topic_id = ?");
                    ps.setLong(1, postId);
                    ps.setLong(2, topicId);

                    ps.execute();
                }
            }
            else
            {
                // No candidate post, so the column is cleared; the result set stays open until the
                // finally block closes it.
                ps.close();
                ps = conn.prepareStatement("update forum_topics set " +
                    " last_post_id = null where topic_id = ?");
                ps.setLong(1, topicId);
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
                    rs = null;
                }
                catch (SQLException ignore) {}
            }

            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }
    }

    static void updateLastPost(Topic topic, Post lastPost, Connection conn)
            throws SQLException
    {
        updateLastPost(topic.getId(), lastPost.getId(), conn);
    }

    /**
     * Records a newly added post: sets it as last post and adds one to total_posts inside SQL, so
     * the stored count is incremented rather than overwritten from a Java value. Thread counts and
     * parent topics' totals are not touched, and the post is not compared with the current last
     * post.
     */
    static void updateLastPost(long topicId, long lastPostId, Connection conn)
            throws SQLException
    {
        PreparedStatement ps = null;

        try
        {
            ps = conn.prepareStatement("update forum_topics set " +
                " last_post_id = ?, " +
                "total_posts = total_posts + 1 "+
                "where topic_id = ?");
            ps.setLong(1, lastPostId);
            ps.setLong(2, topicId);

            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }
    }

    static void delete(Topic topic, Connection conn) throws SQLException
    {
        delete(topic.getId(), conn);
    }

    /**
     * Marks the row with the DELETED status instead of removing it; the parent's counts and last
     * post are not recomputed here.
     */
    static void delete(long topicId, Connection conn) throws SQLException
    {
        PreparedStatement ps = null;

        try
        {
            ps = conn.prepareStatement("update forum_topics set" +
                " status_id = ? "+
                "where topic_id = ?");
            ps.setLong(1, ForumElementStatus.DELETED);
            ps.setLong(2, topicId);

            ps.execute();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                    ps = null;
                }
                catch (SQLException ignore) {}
            }
        }
    }
}
