/*
 * Tests ForumSession as a path stack whose top element receives every add, update and remove,
 * along with the view it builds from that top, its date filter, and the rules that reject
 * duplicates and children of the wrong kind. The helpers give threads and posts explicit ids
 * because the session matches elements by id.
 */
package com.galvonor.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

public class ForumSessionTest {

    static Thread thread(long id, String subject) {
        Thread thread = ForumBeanTest.newThread(subject);
        thread.setId(id);
        return thread;
    }

    static Post post(long id, String text) {
        Post post = ForumBeanTest.newPost(0, text);
        post.setId(id);
        return post;
    }

    @Test
    public void pathViewAndDateFilter() {
        ForumSession session = new ForumSession(9, 1);
        Topic root = ForumViewTest.topic(1, "root");
        Thread thread = thread(2, "t");
        session.pushPath(root);
        session.pushPath(thread);
        assertSame(thread, session.peekPath());
        assertSame(thread, session.generateView().iterator().next());
        assertEquals(9, session.generateView().getForumId());
        // popPath hands back elements last in, first out, and gives null rather than throwing once
        // the path is empty.
        assertSame(thread, session.popPath());
        assertSame(root, session.popPath());
        assertNull(session.popPath());
        session.pushPath(root);
        session.clearPath();
        assertTrue(session.getPath().isEmpty());

        session.setDateFilter(new Date(1000));
        assertEquals(new Date(1000), session.getDateFilter());
        session.clearDateFilter();
        // Clearing the filter resets it to the epoch, Date(0), not to null.
        assertEquals(new Date(0), session.getDateFilter());
    }

    @Test
    public void addUpdateRemoveUnderTheTopElement() throws Exception {
        ForumSession session = new ForumSession(9, 1);
        Topic root = ForumViewTest.topic(1, "root");
        session.pushPath(root);
        session.addTopic(ForumViewTest.topic(2, "sub"));
        session.addThread(thread(3, "old"));
        session.updateTopic(ForumViewTest.topic(2, "sub2"));
        session.updateThread(thread(3, "new"));
        // The asserts read root's own lists, so the session changes the pushed objects themselves;
        // the updates reached the elements only through their ids 2 and 3.
        assertEquals("sub2", ((Topic) root.getSubtopics().get(0)).getName());
        assertEquals("new", ((Thread) root.getThreads().get(0)).getSubject());

        Thread thread = (Thread) root.getThreads().get(0);
        session.pushPath(thread);
        session.addPost(post(4, "one"));
        session.updatePost(post(4, "two"));
        assertEquals("two", ((Post) thread.getPosts().get(0)).getText());
        session.removePost(4);
        assertTrue(thread.getPosts().isEmpty());

        // Removes also act on the top element, so the thread is popped first to make root the top
        // again.
        session.popPath();
        session.removeThread(3);
        session.removeTopic(2);
        assertTrue(root.getThreads().isEmpty());
        assertTrue(root.getSubtopics().isEmpty());
    }

    @Test
    public void invalidElementRules() throws Exception {
        ForumSession session = new ForumSession(9, 1);
        Topic root = ForumViewTest.topic(1, "root");
        session.pushPath(root);
        session.addThread(thread(3, "t"));
        try {
            session.addThread(thread(3, "same id"));
            fail("duplicate id");
        } catch (InvalidElementException e) {
            // The rejected add leaves the list as it was, still holding one thread.
            assertEquals(1, root.getThreads().size());
        }
        try {
            session.addPost(post(4, "post on a topic"));
            fail("post on a topic");
        } catch (InvalidElementException e) {
        }
        // With a thread on top, posts are allowed but threads and topics are not.
        session.pushPath((Thread) root.getThreads().get(0));
        try {
            session.addThread(thread(5, "thread on a thread"));
            fail("thread on a thread");
        } catch (InvalidElementException e) {
        }
        try {
            session.addTopic(ForumViewTest.topic(6, "topic on a thread"));
            fail("topic on a thread");
        } catch (InvalidElementException e) {
        }
        // elements not yet persisted (id 0) are never duplicates
        session.addPost(post(0, "a"));
        session.addPost(post(0, "b"));
        assertEquals(2, ((Thread) session.peekPath()).getPosts().size());
        // posts that only share their text are different elements
        session.addPost(post(7, "+1"));
        session.addPost(post(8, "+1"));
        // The list is a, b, post 7, post 8, and indexOf finds a fresh post with id 8 at index 3,
        // not post 7 at index 2, so equality follows the id rather than the text.
        assertEquals(3, ((Thread) session.peekPath()).getPosts().indexOf(post(8, "+1")));
        // The same id on a different element type is not equal.
        assertFalse(post(7, "+1").equals(thread(7, "+1")));
    }
}
