/*
 * Reads and writes forum posts in the forum_posts table over a JDBC connection that the caller
 * supplies. Every finder joins security_user on login_id and skips rows whose status_id is 0. Each
 * row is mapped through populateFromResultSet, and that post's attachments are then loaded with
 * AttachmentDAO on the same connection. No method here commits, so the caller controls the
 * transaction.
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
 * This class handles all database functionality of the Post object.
 *
 * NOTE:
 *    This DAO does not delete, but instead sets the status_id to 0 to "delete"
 *    a post.
 */
final class PostDAO {
    /**
     * Only insert and update use this, to trace their start and end and the post's toString.
     */
    private static Logger log = Logger.getLogger(PostDAO.class);


    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private PostDAO() {}


    /**
     * Returns null when no row has this id or when the matching row has status_id 0; only the
     * first row of the result is read.
     */
    static Post findById(long id, Connection con) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Post p = null;

        try {
            ps = con.prepareStatement(
            "select p.*, u.user_id" +
            " from forum_posts p, security_user u" +
            " where p.login_id = u.login_id" +
            " and p.post_id = ?" +
            " and p.status_id <> 0" +
            " order by p.post_time");
            ps.setLong(1, id);

            rs = ps.executeQuery();

            if (rs.next()) {
                p = populateFromResultSet(rs);
                // Runs a second query on the same connection while rs is still open.
                p.setAttachments(AttachmentDAO.findByPost(p, con));
            }
        } finally {
            // The result set is closed before its statement, and close failures are swallowed so
            // they cannot hide an exception thrown in the try block.
            try {if (rs != null) rs.close();} catch (SQLException ignore) {}
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }

        return p;
    }

    /**
     * Delegates by the thread's id; a null thread throws NullPointerException at getId.
     */
    static List findByThread(Thread thread, Connection con) throws SQLException {
        return findByThreadId(thread.getId(), con);
    }

    /**
     * Returns the thread's visible posts, oldest first, as a raw List of Post; the list is empty,
     * not null, when the thread has none.
     */
    static List findByThreadId(long threadId, Connection con) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List l = new LinkedList();

        try {
            ps = con.prepareStatement(
            "select p.*, u.user_id" +
            " from forum_posts p, security_user u" +
            " where p.login_id = u.login_id" +
            " and p.thread_id = ?" +
            " and p.status_id <> 0" +
            " order by p.post_time");
            ps.setLong(1, threadId);

            rs = ps.executeQuery();

            while (rs.next()) {
                Post p = populateFromResultSet(rs);
                // There is one attachment query per post, so a thread of 20 posts costs 21 queries
                // in total.
                p.setAttachments(AttachmentDAO.findByPost(p, con));
                l.add(p);
            }
        } finally {
            try {if (rs != null) rs.close();} catch (SQLException ignore) {}
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }

        return l;
    }

    static Post findFirstPost(Thread thread, Connection con) throws SQLException {
        return findFirstPost(thread.getId(), con);
    }

    /**
     * Runs the same query as findByThreadId but stops after the first row; returns null when the
     * thread has no visible post.
     */
    static Post findFirstPost(long threadId, Connection con) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Post p = null;

        try {
            // oldest post first; only the first row is read
            ps = con.prepareStatement(
            "select p.*, u.user_id" +
            " from forum_posts p, security_user u" +
            " where p.login_id = u.login_id" +
            " and p.thread_id = ?" +
            " and p.status_id <> 0" +
            " order by p.post_time");
            ps.setLong(1, threadId);

            rs = ps.executeQuery();

            if (rs.next()) {
                p = populateFromResultSet(rs);
                p.setAttachments(AttachmentDAO.findByPost(p, con));
            }
        } finally {
            try {if (rs != null) rs.close();} catch (SQLException ignore) {}
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }

        return p;
    }

    static Post findLastPost(Thread thread, Connection con) throws SQLException {
        return findLastPost(thread.getId(), con);
    }

    /**
     * The descending order makes the newest post the first row. When two posts share the same
     * post_time, the database decides which of them comes first.
     */
    static Post findLastPost(long threadId, Connection con) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Post p = null;

        try {
            // newest post first; only the first row is read
            ps = con.prepareStatement(
            "select p.*, u.user_id" +
            " from forum_posts p, security_user u" +
            " where p.login_id = u.login_id" +
            " and p.thread_id = ?" +
            " and p.status_id <> 0" +
            " order by p.post_time desc");
            ps.setLong(1, threadId);

            rs = ps.executeQuery();

            if (rs.next()) {
                p = populateFromResultSet(rs);
                p.setAttachments(AttachmentDAO.findByPost(p, con));
            }
        } finally {
            try {if (rs != null) rs.close();} catch (SQLException ignore) {}
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }

        return p;
    }

    /**
     * Expects the cursor to be already positioned on a row, because it never calls next.
     * Attachments are left unset here.
     */
    static Post populateFromResultSet(ResultSet rs) throws SQLException {
        Post p = new Post();

        p.setId(rs.getLong("post_id"));
        p.setStatus(rs.getLong("status_id"));
        p.setThreadId(rs.getLong("thread_id"));
        // login_id becomes the user id, while the user_id column joined from security_user becomes
        // the username.
        p.setUserId(rs.getLong("login_id"));
        p.setUsername(rs.getString("user_id"));
        p.setText(rs.getString("post_text"));
        // JDBC getLong returns 0 for SQL NULL, so a post stored without a parent reads back with
        // parent id 0.
        p.setParentPostId(rs.getLong("parent_post_id"));
        p.setCreateTime(ForumUtil.timestampToDate(rs.getTimestamp("post_time")));

        return p;
    }

    /**
     * The post id comes from the Post and is not generated here. The status is always written as
     * ACTIVE, whatever status the Post holds.
     */
    static void insert(Post post, Connection con) throws SQLException {
        log.debug("PostDAO.insert: start");
        log.debug(post.toString());
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement(
            "insert into forum_posts (" +
            "  status_id, post_id, thread_id, login_id, post_time, post_text, parent_post_id" +
            ") values (?,?,?,?,?, ?,?)");

            ps.setLong(1, ForumElementStatus.ACTIVE);
            ps.setLong(2, post.getId());
            ps.setLong(3, post.getThreadId());
            ps.setLong(4, post.getUserId());
            ps.setTimestamp(5, ForumUtil.dateToTimestamp(post.getCreateTime()));
            // The text is written as bytes from String.getBytes(), which uses the platform default
            // charset; a null text throws NullPointerException.
            ps.setBytes(6, post.getText().getBytes());
            // A parent id of 0 or below is stored as NULL. For example, a top-level post with
            // parent 0 is written as NULL and read back as 0.
            if (post.getParentPostId() > 0)
                ps.setLong(7, post.getParentPostId());
            else
                ps.setNull(7, Types.DECIMAL);

            ps.execute();
        } finally {
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }
        log.debug("PostDAO.insert: end");
    }

    /**
     * Changes only post_text; if no row has this id, nothing is updated and no error is raised.
     */
    static void update(Post post, Connection con) throws SQLException {
        log.debug("PostDAO.update: start");
        log.debug(post.toString());
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement(
            "update forum_posts set " +
            " post_text = ?" +
            " where post_id = ?");

            ps.setBytes(1, post.getText().getBytes());
            ps.setLong(2, post.getId());

            ps.execute();
        } finally {
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }
        log.debug("PostDAO.update: end");
    }

    /**
     * Soft-deletes by the post's id.
     */
    static void delete(Post post, Connection con) throws SQLException {
        delete(post.getId(), con);
    }

    static void delete(long postId, Connection con) throws SQLException {
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement(
            "update forum_posts set " +
            " status_id = ?" +
            " where post_id = ?");

            // Only this row's status_id changes; the text, attachments and any replies stay in the
            // database.
            ps.setLong(1, ForumElementStatus.DELETED);
            ps.setLong(2, postId);

            ps.execute();
        } finally {
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }
    }

}
