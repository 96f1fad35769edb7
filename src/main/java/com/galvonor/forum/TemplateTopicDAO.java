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
 * This class provides DAO services for the TemplateTopic class
 */
 
final class TemplateTopicDAO
{
    /**
     * Used for logging
     */
     
    private static Logger log = Logger.getLogger(TemplateTopicDAO.class);

    private TemplateTopicDAO() 
    {
    }
    
    /**
     * Get the TemplateTopic with the specified id.
     *
     * @param id the id of the TemplateTopic to retrieve
     * @param connection the database connection to use
     */

    static TemplateTopic findById(long id, Connection connection) throws SQLException
    {
        // Returns null when no row has this topic id.
        PreparedStatement statement = null;
        ResultSet set = null;
        
        TemplateTopic retVal = null;
        
        try 
        {
            statement = connection.prepareStatement("select t.* from forum_template_tpc t where t.topic_id = ?");
            statement.setLong(1, id);
            set = statement.executeQuery();
            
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
     * Get all TemplateTopics within the specified Template
     *
     * @param template the parent Template of the topics to retrieve
     * @param connection the database connection to use
     */

    static List findByTemplate(ForumTemplate template, Connection connection) throws SQLException
    {
        return findByTemplateId(template.getId(), connection);
    }
    
    /**
     * Get all TemplateTopics within the specified Template
     *
     * @param templateId the id of the parent Template of the topics to retrieve
     * @param connection the database connection to use
     */

    static List findByTemplateId(long templateId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        ResultSet set = null;
        
    	// Empty when the template has no topics. Results are ordered by display_order, with
    	// topic_id breaking ties so that equal orders keep a fixed sequence.
    	List retVal = new LinkedList();
        
        try 
        {
            statement = connection.prepareStatement("select t.* from forum_template_tpc t where t.template_id = ? order by t.display_order, t.topic_id");
            statement.setLong(1, templateId);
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
     * Get all TemplateTopics within the specified TemplateTopic
     *
     * @param parent the parent TemplateTopic of the topics to retrieve
     * @param connection the database connection to use
     */

    static List findByParent(TemplateTopic parent, Connection connection) throws SQLException
    {
        return findByParentId(parent.getId(), connection);
    }
    
    /**
     * Get all TemplateTopics within the specified TemplateTopic
     *
     * @param parentId the id of the parent TemplateTopic of the topics to retrieve
     * @param connection the database connection to use
     */

    static List findByParentId(long parentId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        ResultSet set = null;
        
    	// A parentId of 0 matches no root topic, because roots store NULL. Use findRootTopics to
    	// get them.
    	List retVal = new LinkedList();
        
        try 
        {
            statement = connection.prepareStatement("select t.* from forum_template_tpc t where t.parent_topic_id = ? order by t.display_order, t.topic_id");
            statement.setLong(1,parentId);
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
     * Get all root TemplateTopics (those without a parent TemplateTopic) within the specified Template
     *
     * @param template the parent Template of the topics to retrieve
     * @param connection the database connection to use
     */

    static List findRootTopics(ForumTemplate template, Connection connection) throws SQLException
    {
        return findRootTopics(template.getId(), connection);
    }
    
    /**
     * Get all root TemplateTopics (those without a parent TemplateTopic) within the specified Template
     *
     * @param templateId the id of the parent Template of the topics to retrieve
     * @param connection the database connection to use
     */

    static List findRootTopics(long templateId, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        ResultSet set = null;
        
    	List retVal = new LinkedList();
        
        try 
        {
            // Roots are found by a NULL parent, not by 0.
            statement = connection.prepareStatement("select t.* from forum_template_tpc t where t.parent_topic_id is null and t.template_id = ? order by t.display_order, t.topic_id");
            statement.setLong(1, templateId);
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
    
    private static TemplateTopic populateFromResultSet(ResultSet set) throws SQLException
    {
        // getLong returns 0 for SQL NULL, so a root topic gets parentId 0 here.
        TemplateTopic instance = new TemplateTopic();
        instance.setId(set.getLong("topic_id"));
        instance.setTemplateId(set.getLong("template_id"));
        instance.setParentId(set.getLong("parent_topic_id"));
        instance.setName(set.getString("topic_name"));
        instance.setDescription(set.getString("topic_text"));
        
        return instance;
    }
    
    /**
     * Insert the TemplateTopic into the database.
     */
    
    static void insert(TemplateTopic topic, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            statement = connection.prepareStatement("insert into forum_template_tpc (" +
            "  topic_id, template_id, parent_topic_id, topic_name, topic_text) values (?,?,?,?,?)");
            statement.setLong(1, topic.getId());
            statement.setLong(2, topic.getTemplateId());
            // Any parentId of 0 or below is stored as NULL, which is what findRootTopics looks
            // for. For example, 0 is written as NULL and 12 as 12.
            if (topic.getParentId() > 0) 
                statement.setLong(3, topic.getParentId());
            else
                statement.setNull(3, Types.DECIMAL);    
            statement.setString(4, topic.getName());    
            statement.setString(5, topic.getDescription());    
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
     * Update the name and text of the TemplateTopic in the database.
     */
    
    static void update(TemplateTopic topic, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            // Only the name and text change. The id, template and parent stay as stored.
            statement = connection.prepareStatement("update forum_template_tpc set " +
            " topic_name = ?, topic_text = ? where topic_id = ?");
            statement.setString(1, topic.getName());
            statement.setString(2, topic.getDescription());
            statement.setLong(3, topic.getId());    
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
     * Deletes the TemplateTopic from the database.
     */
    static void delete(TemplateTopic topic, Connection connection) throws SQLException
    {
        delete(topic.getId(), connection);
    }
    
    /**
     * Deletes the TemplateTopic with the passed id from the database.
     */

    static void delete(long id, Connection connection) throws SQLException
    {
        PreparedStatement statement = null;
        try 
        {
            // Only this row is removed. Topics that name it as parent_topic_id are not touched
            // here.
            statement = connection.prepareStatement("delete from forum_template_tpc " +
            "where topic_id = ?");
            statement.setLong(1, id);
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
}
