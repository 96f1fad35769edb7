package com.galvonor.forum;

import com.galvonor.search.SearchException;
import com.galvonor.search.SearchIterator;
import com.galvonor.search.SearchStrategy;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class is the true session for a forum. Multiple calls to the stateless
 * session bean that are part of the same session all refer to an instance of
 * ForumSession. It follows the Builder pattern to keep track of which
 * ForumView to generate for a given user. It is also used to manage how a user
 * interacts with the Forum elements (Topics, Threads, Posts). It can be viewed
 * as a wrapper ForumView that is in the process of being built.
 */
class ForumSession implements Serializable {

    /*
     * Logs under the ForumBean category.
     */
    private static Logger logger = Logger.getLogger(ForumBean.class);

    /**
     * The forum.
     */
    private long forumId;

    /**
     * The forum's status.
     */
    private long status;
    
    /**
     * The path the user is currently traversing.
     */
    private List path;

    /**
     * The date filter. Starting from epoch by default.
     */
    private Date dateFilter;

    /**
     * Constructor, should only be called by ForumBean.
     */
    protected ForumSession(long forumId, long status) {
        this.forumId = forumId;
        this.status = status;
        // Every path method casts this back to Stack, so it must always hold a Stack.
        this.path = new Stack();
        // Date(0) is the epoch, the same value clearDateFilter restores.
        dateFilter = new Date(0);
    }

    /**
     * Any ForumSession belongs to a specific forum.
     */
    protected long getForumId() {
        return forumId;
    }

    /**
     * Gets the forum's status.
     */
    protected long getStatus() {
        return status;
    }
    
    /**
     * Sets the forum's status.
     */
    protected void setStatus(long status) {
        this.status = status;
    }

    /**
     * This function performs a search using the specified search text.
     * @param searchtext The text to search.
     * @param options The options. 
     * @throws ForumException If something goes wrong.
     * @return The search iterator if all goes well.
     */
    public SearchIterator search(String searchtext, Map options) throws ForumException {
        //Right now, I get the ForumSearch object here, should probably be passed on as input.
        ForumSearch forumSearch = (ForumSearch) options.get("ForumSearch");
        // Always uses the WORDCOUNT strategy, whatever the options hold.
        SearchStrategy strategy = forumSearch.getSearchStrategy(ForumSearch.WORDCOUNT);
		SearchIterator itr = null;
        try {
			int buffer;
			// The "buffer" option must hold an Integer, or the cast throws ClassCastException;
			// without it the buffer is 25.
			if (options.containsKey("buffer")) {
				buffer = (Integer) options.get("buffer");
			} else {
				buffer = 25;
			}
		// Searches only the single category held by the ForumSearch from the options.
		itr = strategy.search(
                new String[] { forumSearch.getCategory() }, searchtext,
                buffer);
        } catch (SearchException e) {
            // Only the text of the SearchException is carried over ("" + e gives its toString);
            // the exception itself is not attached as a cause.
            throw new ForumException("" + e);
        }
        return itr;
    }

    /**
     * Generates a new ForumView based on the current status of this
     * ForumSession.
     */
    public ForumView generateView() {
        // The view only includes the current element in the path.
        Vector v = new Vector();
        // peekPath throws EmptyStackException on an empty path; otherwise the view holds exactly
        // one element, the top of the path.
        ForumElement fe = peekPath();
        v.add(fe);

        return new ForumView(forumId, status, v);
    }

    protected java.util.Date getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(java.util.Date date) {
        dateFilter = date;
    }

    /**
     * Clears the date filter. It is set back to epoch.
     */
    public void clearDateFilter() {
        dateFilter = new Date(0);
    }

    /**
     * Pushes new element in the path the user is currently traversing.
     */
    public void pushPath(ForumElement element) {
        ((Stack) path).push(element);
    }

    /**
     * Removes the top element from the path.
     */
    public ForumElement popPath() {
        // An empty path gives null here instead of the EmptyStackException that peekPath would
        // throw.
        if (((Stack) path).empty()) {
            return null;
        }
        return (ForumElement) ((Stack) path).pop();
    }

    /**
     * Gets the path.
     */
    public List getPath() {
        // This is the live path, not a copy, so changes through it change the session's path.
        return path;
    }

    /** 
     * Clears the path by creating a new empty Stack.
     */
    public void clearPath() {
        // A new Stack replaces the old one, so a list returned earlier by getPath keeps its
        // elements.
        path = new Stack();
    }

    /**
     * Returns the element at the top of the Stack.
     */
    protected ForumElement peekPath() {
        // Throws EmptyStackException when the path is empty; callers that skip an isEmpty check
        // pass that exception on.
        return (ForumElement) ((Stack) path).peek();
    }

    /**
     * Adds a topic in the element at the top of the Stack. If the top
     * element is no topic, throws an exception.
     */
    public void addTopic(Topic topic) throws InvalidElementException {
        logger.debug("ForumSession - addTopic");
        // With an empty path nothing is added and nothing is thrown.
        if (!path.isEmpty()) {
            ForumElement fe = peekPath();
            if (fe instanceof Topic) {
                Topic t = (Topic) fe;
                Vector subtopics = t.getSubtopics();
                // Duplicates are found by id only; a topic with id 0 never counts as a duplicate.
                int i = indexOfId(topic, subtopics);
                if (i != -1) {
                    // Topic is already present, should throw an exception to notify user.
                    throw new InvalidElementException(
                            "Attempt to add duplicate element");
                }
                t.addSubtopic(topic);
            } else {
                // invalid element, can only be applied to topics
                throw new InvalidElementException(
                        "Can only add a Topic from Topic objects");
            }
        }
    }

    /**
     * Adds a thread in the element at the top of the Stack. If the top
     * element is no topic, throws an exception.
     */
    public void addThread(Thread thread) throws InvalidElementException {
        logger.debug("ForumSession - addThread");
        // peekPath below throws EmptyStackException if the size logged here is 0.
        logger.debug("ForumSession - path size: " + getPath().size());
        ForumElement fe = peekPath();
        if (fe instanceof Topic) {
            Topic topic = (Topic) fe;
            Vector threads = topic.getThreads();
            int i = indexOfId(thread, threads);
            if (i != -1) {
                // thread is already present, should throw an exception to notify
                // user
                throw new InvalidElementException(
                        "Attempt to add duplicate element");
            }
            topic.addThread(thread);
        } else {
            // invalid element, can only be applied to topics
            throw new InvalidElementException(
                    "Can only add a Thread from Topic objects");
        }
    }

    /**
     * Adds a post in the element at the top of the Stack. If the top
     * element is no thread, throws an exception.
     */
    public void addPost(Post post) throws InvalidElementException {
        ForumElement fe = peekPath();
        if (fe instanceof Thread) {
            Thread t = (Thread) fe;
            Vector posts = t.getPosts();
            int i = indexOfId(post, posts);
            if (i != -1) {
                // post is already present, should throw an exception to notify
                // user
                throw new InvalidElementException(
                        "Attempt to add duplicate element");
            }
            t.addPost(post);
        } else {
            // invalid element, can only be applied to threads
            throw new InvalidElementException(
                    "Can only add a Post from Thread objects");
        }

    }

    /**
     * Updates a subtopic in the topic at the top of the Stack. If the path is
     * empty, nothing happens.
     * 
     * @throws InvalidElementException
     *             if the top element is not a topic.
     */
    public void updateTopic(Topic subtopic) throws InvalidElementException {
        if (!path.isEmpty()) {
            ForumElement fe = peekPath();
            if (fe instanceof Topic) {

                Topic topic = (Topic) fe;
                Vector subtopics = topic.getSubtopics();
                int i = indexOfId(subtopic, subtopics);

                if (i != -1) {
                    // Replaced at the same index, so order is kept; an id that is not found, or is
                    // 0, changes nothing.
                    subtopics.setElementAt(subtopic, i);
                    // Set back after the in-place edit so the topic holds the edited vector
                    // whether or not getSubtopics returned its own.
                    topic.setSubtopics(subtopics);
                }
            } else {
                // invalid element, can only be applied to topics
                throw new InvalidElementException(
                        "Can only update a Topic from Topic objects");
            }
        }
    }

    /**
     * Updates a thread in the topic at the top of the Stack. If the top
     * element is no topic, throws an exception.
     */
    public void updateThread(Thread thread) throws InvalidElementException {
        ForumElement fe = peekPath();
        if (fe instanceof Topic) {
            Topic topic = (Topic) fe;
            Vector threads = topic.getThreads();
            int i = indexOfId(thread, threads);

            if (i != -1) {
                threads.setElementAt(thread, i);
                topic.setThreads(threads);
            }
        } else {
            // invalid element, can only be applied to topics
            throw new InvalidElementException(
                    "Can only update a Thread from Topic objects");
        }

    }

    /**
     * Updates a post in the thread at the top of the Stack. If the top
     * element is no thread, throws an exception.
     */
    public void updatePost(Post post) throws InvalidElementException {
        ForumElement fe = peekPath();
        if (fe instanceof Thread) {
            Thread thread = (Thread) fe;
            Vector posts = thread.getPosts();
            int i = indexOfId(post, posts);

            if (i != -1) {
                posts.setElementAt(post, i);
                thread.setPosts(posts);
            }

        } else {
            // invalid element, can only be applied to threads
            throw new InvalidElementException(
                    "Can only update a Post from Thread objects");
        }

    }

    /**
     * Removes a subtopic in the topic at the top of the Stack. If the path is
     * empty, nothing happens.
     * 
     * @throws InvalidElementException
     *             if the top element is not a topic.
     */
    public void removeTopic(long topicId) throws InvalidElementException {
        if (!path.isEmpty()) {
            ForumElement fe = peekPath();
            if (fe instanceof Topic) {
                Topic top = (Topic) fe;
                // Removal is by id; an empty path skips this altogether.
                top.removeSubtopic(topicId);

            } else {
                // invalid element, can only be applied to topics
                throw new InvalidElementException(
                        "Can only remove a Topic from Topic objects");
            }
        }
    }

    /**
     * Removes a thread in the topic at the top of the Stack. If the top
     * element is no topic, throws an exception.
     */
    public void removeThread(long threadId) throws InvalidElementException {
        logger.debug("ForumSession - removeThread: " + threadId);
        ForumElement fe = peekPath();
        if (fe instanceof Topic) {
            Topic top = (Topic) fe;
            top.removeThread(threadId);

        } else {
            // invalid element, can only be applied to topics
            throw new InvalidElementException(
                    "Can only remove a Thread from Topic objects");
        }

    }

    /**
     * Removes a post in the thread at the top of the Stack. If the top
     * element is no thread, throws an exception.
     */
    public void removePost(long postId) throws InvalidElementException {
        ForumElement fe = peekPath();
        if (fe instanceof Thread) {
            Thread thread = (Thread) fe;
            thread.removePost(postId);
        } else {
            // invalid element, can only be applied to threads
            throw new InvalidElementException(
                    "Can only remove a Post from Thread objects");
        }

    }

    /**
     * Checks whether a ForumElement is already in the Collection.
     * 
     * @param element
     *            The ForumElement we want to check
     * @param vector
     *            The Vector to search
     * 
     * @return -1 if not found or the index, different from -1, if found
     */
    private int indexOfId(ForumElement element, Vector vector) {

        // 0 ID means it hasn't been persisted yet
        if (element.getId() == 0) {
            // Id 0 means not persisted yet, so such an element never matches, not even another
            // unsaved one.
            return -1;
        }

        int i = 0;
        // Linear scan; the index of the first element with the same id is returned.
        for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
            ForumElement current = (ForumElement) iterator.next();
            if (current.getId() == element.getId()) {
                return i;
            }
            i++;

        }
        // Not found
        return -1;

    }
}
