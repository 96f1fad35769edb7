package com.galvonor.forum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Data access for forum attachments.
 *
 */
final class AttachmentDAO {
	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private static Logger log = Logger.getLogger(AttachmentDAO.class);

	private AttachmentDAO() {
	}

    /**
     * Fetch an Attachment object using a specified ID.
     *
     * @param id The ID of the object to fetch.
     * @param con The database connection
     * @return     The fetched Attachment object
     * @throws     SQLException If an error occurs retreiving the item.
     */
	static Attachment findById(long id, Connection con) throws SQLException {
		// Returns only the first matching row, or null when no row has this id.
		String sql = "select * from forum_attachment where forum_attach_id = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		Attachment attach = null;
		try {
			ps = con.prepareStatement(sql);
			ps.setLong(1, id);
			rs = ps.executeQuery();
			if (rs.next()) {
				attach = populateFromResultSet(rs);
			}
		} finally {
			// Closes only the result set and statement; the caller owns the connection and closes
			// it. Close failures are ignored so they cannot replace an exception thrown by the
			// query.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException ignore) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException ignore) {
				}
			}
		}
		return attach;
	}

	/**
	 * The post must not be null; only its id is used.
	 */
	static List findByPost(Post post, Connection con) throws SQLException {
		return findByPostId(post.getId(), con);
	}

    /**
     * Returns all attachments attached to a specified post, identified by its post ID.
     *
     * @param  postId The ID of the post to fetch the attachments for.
     * @param con The database connection
     * @return List of Attachments for the given post with specified ID. An empty list if no
     *         attachments were found for the post.
     * @throws SQLException If an error occurs retreiving the items.
     */
	static List findByPostId(long postId, Connection con) throws SQLException {
		// Ordered by attachment_name, so callers get attachments sorted by name rather than by
		// insertion. The list is never null; it is empty when the post has no attachments.
		String sql = "select * from forum_attachment where post_id = ? order by attachment_name";
		PreparedStatement ps = null;
		ResultSet rs = null;
		List list = new LinkedList();
        try {
            ps = con.prepareStatement(sql);
            ps.setLong(1, postId);
            rs = ps.executeQuery();

            while (rs.next()) {
                    list.add(populateFromResultSet(rs));
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException ignore) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                    ps = null;
                } catch (SQLException ignore) {
                }
            }
        }
        return list;
	}

	/**
	 * Reads the row the cursor is on; the caller must have called next(). The result must contain
	 * all four named columns.
	 */
	static Attachment populateFromResultSet(ResultSet rs) throws SQLException {
		Attachment attach = new Attachment();
		attach.setId(rs.getLong("forum_attach_id"));
		attach.setPostId(rs.getLong("post_id"));
		attach.setName(rs.getString("attachment_name"));
		attach.setUrl(rs.getString("url"));
		return attach;
	}

	static void insert(Attachment attach, Connection con) throws SQLException {
		// The id is written as given and is not generated by the database. Callers set both id and
		// postId before calling.
		String sql = "insert into forum_attachment ( forum_attach_id, post_id, attachment_name, url) values (?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
			ps.setLong(1, attach.getId());
			ps.setLong(2, attach.getPostId());
			ps.setString(3, attach.getName());
			ps.setString(4, attach.getUrl());
			ps.execute();
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException ignore) {
				}
			}
		}
	}

	/**
	 * Changes only name and url; the id and the owning post stay as stored. No error is raised
	 * when no row matches the id.
	 */
	static void update(Attachment attach, Connection con) throws SQLException {
		String sql = "update forum_attachment set " +
			" attachment_name = ?, url = ? where forum_attach_id = ?";
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
			ps.setString(1, attach.getName());
			ps.setString(2, attach.getUrl());
			ps.setLong(3, attach.getId());
			ps.execute();
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException ignore) {
				}
			}
		}
	}

	static void delete(Attachment attach, Connection con) throws SQLException {
		delete(attach.getId(), con);
	}

    /**
     * Deletes an attachment with specified ID from the database.
     *
     * @param  id The ID of the attachment to delete.
     * @param con The database connection
     * @throws SQLException If an error occurs deleting the item.
     */
	static void delete(long id, Connection con) throws SQLException {
		// Deleting an id that is not present is silently a no-op.
		String sql = "delete from forum_attachment where forum_attach_id = ?";
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
			ps.setLong(1, id);
			ps.execute();
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException ignore) {
				}
			}
		}
	}
}
