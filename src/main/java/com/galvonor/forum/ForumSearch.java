/*
 * Indexes and searches the text of one forum's topics, threads and posts through a SearchEngine
 * set up with a word-count strategy and a string parser. Each element is stored under a single
 * number, its id times 10 plus a type digit (1 topic, 2 thread, 3 post), inside a category named
 * after the forum. search decodes each hit, reloads the element through the DAOs and builds the
 * chain from the forum down to that element. index and removeIndex compute the same number to add
 * or drop an entry.
 */
package com.galvonor.forum;

import com.galvonor.search.InMemoryLoc;
import com.galvonor.search.IndexStrategy;
import com.galvonor.search.IndexingException;
import com.galvonor.search.SearchEngine;
import com.galvonor.search.SearchException;
import com.galvonor.search.SearchIterator;
import com.galvonor.search.SearchStrategy;
import com.galvonor.search.StringDocParser;
import com.galvonor.search.WordCountStrategy;
import com.galvonor.util.idgenerator.sql.InformixDB;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

class ForumSearch implements Serializable
{
    /**
     * Type digits occupy the lowest decimal place of each indexed number, so encoding and decoding
     * only work for values 0 to 9.
     */
    private static final int FORUMSEARCH_TOPIC = 1;
    private static final int FORUMSEARCH_THREAD = 2;
    private static final int FORUMSEARCH_POST = 3;

    /**
     * The constructor registers the strategy and the parser under these names, and index and
     * search look them up by the same names.
     */
    static final String WORDCOUNT = "wordcount";
    static final String STRINGPARSE = "stringparse";

    private SearchEngine searchEngine;
    
    /**
     * The word "forum" followed by the id, so forum 7 gives "forum7"; indexing and searching pass
     * only this category.
     */
    private String category;
    /**
     * Supplies the connection that search opens to reload matching elements.
     */
    private DataSource datasource;


    /**
     * The same DataSource backs the word-count strategy, which is also handed the engine it is
     * registered in.
     */
    ForumSearch(DataSource datasource, long forumId) throws SQLException
    {
        this.datasource = datasource;
        this.category = "forum" + forumId;
        InformixDB db = new InformixDB();
        searchEngine = new SearchEngine();
        searchEngine.addStrategy(WORDCOUNT, new WordCountStrategy(
                datasource, 
                db, 
                searchEngine));
        searchEngine.addDocParser(STRINGPARSE, new StringDocParser());
    }


    String getCategory()
    {
        return category;
    }
    
    
    IndexStrategy getIndexStrategy(String strategyName)
    {
        return searchEngine.getIndexStrategy(strategyName);
    }
    
    
    SearchStrategy getSearchStrategy(String strategyName)
    {
        return searchEngine.getSearchStrategy(strategyName);
    }
    
    
    /**
     * @param searchText the text to search for
     * @param params contains search related parameters. Current allowed key values: "buffer" (Integer).
     */
    ForumSearchView search(String searchText, Map params) 
            throws ForumSearchException
    {
        // A null map is treated as empty, so the buffer defaults to 25.
        if (params == null)
        {
            params = new HashMap();
        }        
        SearchStrategy searchStrategy = getSearchStrategy(WORDCOUNT);
        SearchIterator searchIterator = null;

        // Check parameters
        try
        {
            int buffer = 25;
            if (params.containsKey("buffer"))
            {
                // The value must be an Integer; any other type throws a ClassCastException, which
                // is not wrapped.
                buffer = ((Integer) params.get("buffer")).intValue(); 
            }
            searchIterator = searchStrategy.search(new String[] { getCategory() }, 
                        searchText, buffer);
        }
        catch (SearchException se)
        {
            // Only the string form of the search error is carried on; the original exception is
            // not kept as a cause.
            throw new ForumSearchException(""+se);
        }

        ForumSearchView searchView = new ForumSearchView();
        Connection conn = null;
        try
        {
            // One connection serves every lookup in this search and is closed in the finally
            // block.
            conn = datasource.getConnection();
            while (searchIterator.hasNext())
            {
                // uid = id * 10 + result type
                long uid = searchIterator.next();
                // For example, hit 423 splits into id 42 and type 3, a post. A type digit other
                // than 1 to 3 matches no case, and the hit is dropped.
                long id = uid / 10;
                int type = (int) (uid % 10);
                List path = null;
                switch(type)
                {
                    case FORUMSEARCH_TOPIC:
                        // A hit is skipped when its element or any ancestor fails to load, so the
                        // view can hold fewer results than the iterator returned.
                        Topic topic = TopicDAO.findById(id, conn);
                        if (topic != null)
                        {
                            path = getPath(topic, conn);
                            if (path != null)
                            {
                                path.add(topic);
                                searchView.add(new ForumSearchResult(path, 
                                    searchText));
                            }
                        }
                        break;
                    case FORUMSEARCH_THREAD:
                        // Thread here is the package's forum thread type, which shadows
                        // java.lang.Thread.
                        Thread thread = ThreadDAO.findById(id, conn);
                        if (thread != null)
                        {
                            path = getPath(thread, conn);
                            if (path != null)
                            {
                                path.add(thread);
                                searchView.add(new ForumSearchResult(path, 
                                    searchText));
                            }
                        }
                        break;
                    case FORUMSEARCH_POST:
                        Post post = PostDAO.findById(id, conn);
                        if (post != null)
                        {
                            path = getPath(post, conn);
                            if (path != null)
                            {
                                path.add(post);
                                searchView.add(new ForumSearchResult(path, 
                                    searchText));
                            }
                        }
                        break;
                }
            }
            return searchView;
        }
        catch (SQLException sqle)
        {
            throw new ForumSearchException(""+sqle);
        }
        finally
        {
            // The iterator and the connection are also closed after a wrapped SQL error.
            if (searchIterator != null)
            {
                searchIterator.close();
            }
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (SQLException sqle2)
                {}
                conn = null;
            }
        }
    }

    /**
     * Each getPath overload returns the ancestors from the forum down to the given element,
     * excluding the element itself, or null when any link is missing; the caller appends the
     * element.
     */
    private List getPath(Post post, Connection conn) throws SQLException
    {
        Thread thread = null;
        List path = null;
        thread = ThreadDAO.findById(post.getThreadId(), conn);
        if (thread != null)
        {
            path = getPath(thread, conn);
            if (path != null)
            {
                path.add(thread);
            }
        }
        return path;
    }


    private List getPath(Thread thread, Connection conn) throws SQLException
    {
        Topic topic = null;
        List path = null;
        topic = TopicDAO.findById(thread.getTopicId(), conn);
        if (topic != null)
        {
            path = getPath(topic, conn);
            if (path != null)
            {
                path.add(topic);
            }
        }
        return path;
    }


    /**
     * Walks up the parent topics recursively until it reaches a topic whose parentId is 0 or less,
     * then starts the list with that topic's forum. For topic C under B, under root A, in forum F,
     * the result is [F, A, B].
     */
    private List getPath(Topic topic, Connection conn) throws SQLException
    {
        Topic parentTopic = null;
        Forum forum = null;
        List path = null;
        if (topic.getParentId() > 0)
        {
            parentTopic = TopicDAO.findById(topic.getParentId(), conn);
            if (parentTopic != null)
            {
                path = getPath(parentTopic, conn);
                if (path != null)
                {
                    path.add(parentTopic);
                }
            }
        }
        else
        {
            forum = ForumDAO.findById(topic.getForumId(), conn);
            if (forum != null)
            {
                path = new LinkedList();
                path.add(forum);
            }
        }
        return path;
    }


    void index(Topic topic) throws ForumSearchException
    {
        // For example, topic 42 is stored as 421.
        long uid = topic.getId() * 10 + FORUMSEARCH_TOPIC;
        StringBuffer buf = new StringBuffer();
        // Name and description are joined with a space so that words from both are indexed.
        buf.append(topic.getName()).append(" ");
        buf.append(topic.getDescription());
        index(buf.toString(), uid);
    }


    void index(Thread thread) throws ForumSearchException
    {
        long uid = thread.getId() * 10 + FORUMSEARCH_THREAD;
        index(thread.getSubject(), uid);
    }


    void index(Post post) throws ForumSearchException
    {
        long uid = post.getId() * 10 + FORUMSEARCH_POST;
        StringBuffer buf = new StringBuffer();
        buf.append(post.getText()).append(" ");
        // The author's username is indexed with the post text, so searching for a username also
        // finds that user's posts.
        buf.append(post.getUsername());
        index(buf.toString(), uid);
    }


    void index(String text, long uid) throws ForumSearchException
    {
        try
        {
            IndexStrategy indexStrategy = getIndexStrategy(WORDCOUNT);
            // When no strategy comes back under WORDCOUNT, indexing does nothing.
            if (indexStrategy == null)
            {
                // Searching not setup
                return;
            }
            // The text is wrapped in memory and parsed by the parser registered as STRINGPARSE.
            InMemoryLoc loc = new InMemoryLoc(text, STRINGPARSE);
            indexStrategy.indexDoc(new String[] { getCategory() }, uid, loc);
        }
        catch (IndexingException ie)
        {
            throw new ForumSearchException(""+ie);
        }
    }


    void removeIndex(Topic topic)
    {
        long uid = topic.getId() * 10 + FORUMSEARCH_TOPIC;
        removeIndex(uid);
    }

    void removeIndex(Thread thread)
    {
        long uid = thread.getId() * 10 + FORUMSEARCH_THREAD;
        removeIndex(uid);
    }


    void removeIndex(Post post)
    {
        long uid = post.getId() * 10 + FORUMSEARCH_POST;
        removeIndex(uid);
    }


    /**
     * Removes the entry by its encoded number alone, without passing a category; like index, it
     * does nothing when no strategy comes back.
     */
    private void removeIndex(long uid)
    {
        IndexStrategy indexStrategy =  getIndexStrategy(WORDCOUNT);
        if (indexStrategy == null)
        {
            // Searching not setup
            return;
        }
        indexStrategy.deleteIdentifier(uid);
    }
}
