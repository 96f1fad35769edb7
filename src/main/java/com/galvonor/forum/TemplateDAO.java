/*
 * Reads, writes and deletes forum templates in the forum_template table over a connection the
 * caller supplies, mapping each row to a ForumTemplate through populateFromResultSet. A template's
 * text is stored in the description column. Deleting removes the template's rows from
 * forum_template_tpc first and then the template row itself. No method commits, so with
 * auto-commit off both deletes fall within the caller's transaction.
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
 * This class handles all database functionality of the Template object.
 */
final class TemplateDAO {
    private static Logger log = Logger.getLogger(TemplateDAO.class);


    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private TemplateDAO() {}


    /**
     * Returns every template in ascending template_id order, or an empty list when the table is
     * empty.
     */
    static List findAll(Connection con) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List l = new LinkedList();

        try {
            ps = con.prepareStatement(
            "select t.*" +
            " from forum_template t" +
            " order by t.template_id");

            rs = ps.executeQuery();

            while (rs.next()) {
                l.add(populateFromResultSet(rs));
            }
        } finally {
            try {if (rs != null) rs.close();} catch (SQLException ignore) {}
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }

        return l;
    }

    /**
     * Returns null when no template has this id.
     */
    static ForumTemplate findById(long id, Connection con) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ForumTemplate template = null;

        try {
            ps = con.prepareStatement(
            "select t.*" +
            " from forum_template t" +
            " where t.template_id = ?");
            ps.setLong(1, id);

            rs = ps.executeQuery();

            if (rs.next()) {
                template = populateFromResultSet(rs);
            }
        } finally {
            try {if (rs != null) rs.close();} catch (SQLException ignore) {}
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }

        return template;
    }

    /**
     * The arguments run id, description, type, so the description column becomes the text that
     * insert and update later write back through getText.
     */
    private static ForumTemplate populateFromResultSet(ResultSet rs) throws SQLException {
        return new ForumTemplate(rs.getLong("template_id"),
            rs.getString("description"), rs.getLong("template_type"));
    }

    /**
     * The template id comes from the object and is not generated here.
     */
    static void insert(ForumTemplate template, Connection con) throws SQLException {
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement(
            "insert into forum_template (" +
            "  template_id, description, template_type" +
            ") values (?,?,?)");

            ps.setLong(1, template.getId());

            ps.setString(2, template.getText());
            ps.setLong(3, template.getTemplateType());

            ps.execute();
        } finally {
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }
    }

    /**
     * Rewrites the description and type for the given id; a missing id updates no rows and raises
     * no error.
     */
    static void update(ForumTemplate template, Connection con) throws SQLException {
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement(
            "update forum_template set " +
            " description = ?, template_type = ?" +
            " where template_id = ?");

            ps.setString(1, template.getText());
            ps.setLong(2, template.getTemplateType());
            ps.setLong(3, template.getId());

            ps.execute();
        } finally {
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }
    }

    static void delete(ForumTemplate template, Connection con) throws SQLException {
        delete(template.getId(), con);
    }

    static void delete(long templateId, Connection con) throws SQLException {
        PreparedStatement ps = null;

        try {
            // remove the template's topic links before the template itself
            ps = con.prepareStatement(
            "delete from forum_template_tpc where template_id = ?");
            ps.setLong(1, templateId);
            ps.execute();

            // The first statement is closed here because ps is then reassigned and the finally
            // block closes only the second. If the first delete throws, the finally block closes
            // it instead, and the template row is left in place.
            ps.close();
            ps = con.prepareStatement(
            "delete from forum_template where template_id = ?");
            ps.setLong(1, templateId);
            ps.execute();
        } finally {
            try {if (ps != null) ps.close();} catch (SQLException ignore) {}
        }
    }

}
