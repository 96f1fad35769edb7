/*
 * Exercises ForumBean as handed out by the container: creating, reading, updating and deleting
 * topics, threads, posts and attachments, the counts and last-post ids kept on the levels above,
 * full-text search with result paths, searching through a ForumSession, and the inputs the bean
 * rejects. Each test starts from a new forum made in setUp, so its lists hold only its own rows
 * despite the shared database. The static helpers build unsaved elements and turn lists and search
 * views into Long ids for comparison; the other test classes import them.
 */
package com.galvonor.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;

import org.mariadb.jdbc.MariaDbDataSource;

import org.junit.Before;
import org.junit.Test;

/**
 * ForumBean as the container hands it out, on MariaDB.
 */
public class ForumBeanTest {

    private ForumBean bean;
    private Forum forum;

    @Before
    public void setUp() throws Exception {
        bean = Container.forum();
        // A new forum per test keeps ids and totals from earlier tests out of the assertions.
        forum = Container.admin().createForum(ForumAdminBeanTest.newForum("Forum"));
    }

    static Topic newTopic(String name, String description) {
        Topic topic = new Topic();
        topic.setName(name);
        topic.setDescription(description);
        return topic;
    }

    /**
     * Only the subject is set; the id stays 0 until createThread, which refuses a thread that
     * already has one.
     */
    static Thread newThread(String subject) {
        Thread thread = new Thread();
        thread.setSubject(subject);
        return thread;
    }

    static Post newPost(long userId, String text) {
        Post post = new Post();
        post.setUserId(userId);
        post.setText(text);
        return post;
    }

    static Attachment newAttachment(String name, String url) {
        Attachment att = new Attachment();
        att.setName(name);
        att.setUrl(url);
        return att;
    }

    /**
     * Forum and Attachment are tested by type before the ForumElement cast, so any other element
     * type must be a ForumElement or the cast fails; the ids are boxed to Long so the result
     * compares equal to list().
     */
    static List ids(List elements) {
        List ids = new ArrayList();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object o = it.next();
            ids.add(new Long(o instanceof Forum ? ((Forum) o).getId()
                : o instanceof Attachment ? ((Attachment) o).getId() : ((ForumElement) o).getId()));
        }
        return ids;
    }

    /**
     * Turns every search result into its path of ids, from the forum down to the matching element,
     * so a view of two hits gives two lists.
     */
    static List paths(ForumSearchView view) {
        List paths = new ArrayList();
        for (Iterator it = view.iterator(); it.hasNext();) {
            paths.add(ids(new ArrayList(((ForumSearchResult) it.next()).getPath())));
        }
        return paths;
    }

    /**
     * Boxes each id to Long in order, e.g. list(5, 9) gives [5L, 9L], matching the output of
     * ids().
     */
    static List list(long... ids) {
        List l = new ArrayList();
        for (long id : ids) {
            l.add(new Long(id));
        }
        return l;
    }

    @Test
    public void searchFindsTopicsThreadsAndPostsWithTheirPath() throws Exception {
        Topic topic = bean.createTopic(forum, newTopic("Gardening", "roses and tulips"));
        Topic sub = bean.createTopic(topic, newTopic("Bulbs", "autumn planting"));
        // The thread sits in the subtopic, so its search path is forum, topic, subtopic, thread.
        Thread thread = bean.createThread(sub, newThread("When to plant tulips"), newPost(1, "first"));
        Post post = bean.createPost(thread, newPost(2, "tulips tulips in October"));

        long f = forum.getId();
        // Roses appears only in the root topic's description, so its first hit's path stops at
        // that topic.
        assertEquals(list(f, topic.getId()), paths(bean.search(f, "roses", null)).get(0));
        assertEquals(list(f, topic.getId(), sub.getId(), thread.getId()),
            paths(bean.search(f, "plant", null)).get(0));
        // Tulips appears in the topic description, the thread subject and the second post, giving
        // three hits; the post that has it twice ranks first.
        List found = paths(bean.search(f, "tulips", null));
        assertEquals(3, found.size());
        // the post that holds the word most often comes first
        assertEquals(list(f, topic.getId(), sub.getId(), thread.getId(), post.getId()), found.get(0));

        // Deleting the post removes its words from the index, so october no longer finds anything.
        bean.deletePost(post);
        assertTrue(paths(bean.search(f, "october", null)).isEmpty());
        // A forum just created finds none of this forum's words, so search is limited to the forum
        // id it is given.
        assertTrue(paths(bean.search(Container.admin().createForum(new Forum()).getId(), "tulips", null)).isEmpty());
    }

    @Test
    public void readsForumsTopicsThreadsPostsAndAttachments() throws Exception {
        Topic topic = bean.createTopic(forum, newTopic("t", "d"));
        Topic sub = bean.createTopic(topic, newTopic("s", "d"));
        Post first = newPost(1, "hello");
        first.addAttachment(newAttachment("a.txt", "http://files/a.txt"));
        // The attachment added to the first post is saved together with the thread's initial post.
        Thread thread = bean.createThread(topic, newThread("subject"), first);

        assertEquals("Forum", bean.getForum(forum.getId()).getName());
        assertTrue(ids(bean.getForums()).contains(new Long(forum.getId())));
        assertEquals(list(topic.getId()), ids(bean.getTopics(forum)));
        assertEquals(list(sub.getId()), ids(bean.getSubtopics(topic)));
        assertEquals("s", bean.getTopic(sub.getId()).getName());
        assertEquals(list(thread.getId()), ids(bean.getThreads(topic)));
        assertEquals("subject", bean.getThread(thread.getId()).getSubject());
        List posts = bean.getPosts(thread);
        assertEquals(1, posts.size());
        Post post = (Post) posts.get(0);
        assertEquals("hello", post.getText());
        // The username is filled from user 1's row in security_user, not from the post object sent
        // in.
        assertEquals("alice", post.getUsername());
        List atts = bean.getAttachments(post);
        assertEquals(1, atts.size());
        Attachment att = bean.getAttachment(((Attachment) atts.get(0)).getId());
        assertEquals("http://files/a.txt", att.getUrl());
        assertEquals(post.getId(), att.getPostId());
        // getPost loads the post's attachments as well, so the count is 1 without a separate call.
        assertEquals(1, bean.getPost(post.getId()).numAttachments());
    }

    @Test
    public void createsKeepTheAggregatesAbove() throws Exception {
        Topic topic = bean.createTopic(forum, newTopic("t", "d"));
        Topic sub = bean.createTopic(topic, newTopic("s", "d"));
        // The subtopic takes the forum id from its parent topic, and numSubtopics of the parent
        // rises to 1.
        assertEquals(sub.getForumId(), forum.getId());
        assertEquals(topic.getId(), sub.getParentId());
        assertEquals(1, bean.getTopic(topic.getId()).getNumSubtopics());

        Post first = newPost(1, "first");
        first.addAttachment(newAttachment("a", "u"));
        // The initial post and its attachment are saved with the thread, and the thread records
        // that post as its initial post.
        Thread thread = bean.createThread(sub, newThread("th"), first);
        Post initial = (Post) bean.getPosts(thread).get(0);
        assertEquals(initial.getId(), bean.getThread(thread.getId()).getInitialPostId());
        assertEquals(1, bean.getAttachments(initial).size());

        // A post created on the thread gets the initial post as parent, while a post created on
        // another post gets that post as parent.
        Post inThread = bean.createPost(bean.getThread(thread.getId()), newPost(2, "second"));
        assertEquals(initial.getId(), inThread.getParentPostId());
        Post reply = bean.createPost(inThread, newPost(1, "reply"));
        assertEquals(inThread.getId(), bean.getPost(reply.getId()).getParentPostId());
        // A reply to the initial post itself gets parent 0, not the initial post's id.
        assertEquals(0, bean.createPost(initial, newPost(1, "to the first")).getParentPostId());

        Thread t = bean.getThread(thread.getId());
        // Four posts: initial, inThread, reply and the one to the first; the last was created
        // after reply, so the last post id is greater than reply's.
        assertEquals(4, t.getNumPosts());
        assertTrue(t.getLastPostId() > reply.getId());
        Post last = bean.getPost(t.getLastPostId());
        assertEquals("alice", t.getLastPostUsername());
        assertEquals(1, t.getLastPostUserId());
        Topic s = bean.getTopic(sub.getId());
        Topic r = bean.getTopic(topic.getId());
        Forum f = bean.getForum(forum.getId());
        assertEquals(1, s.getNumThreads());
        assertEquals(4, s.getTotalPosts());
        // The root topic counts the subtopic's thread and posts in its totals, so both are 1 and 4
        // although the thread sits in the subtopic.
        assertEquals(1, r.getTotalThreads());
        assertEquals(4, r.getTotalPosts());
        assertEquals(1, f.getNumTopics());
        // numTopics counts only the forum's root topic, while totalTopics also counts the
        // subtopic.
        assertEquals(2, f.getTotalTopics());
        assertEquals(1, f.getTotalThreads());
        assertEquals(4, f.getTotalPosts());
        // The newest post's id is stored as last post on the subtopic, the root topic and the
        // forum alike.
        assertEquals(last.getId(), s.getLastPostId());
        assertEquals(last.getId(), r.getLastPostId());
        assertEquals(last.getId(), f.getLastPostId());
        assertEquals(1, r.getLastPostUserId());
    }

    @Test
    public void updatesTopicThreadAndPostWithItsAttachments() throws Exception {
        Topic topic = bean.createTopic(forum, newTopic("old name", "old text"));
        Post first = newPost(1, "old post");
        first.addAttachment(newAttachment("keep", "u1"));
        first.addAttachment(newAttachment("drop", "u2"));
        Thread thread = bean.createThread(topic, newThread("old subject"), first);

        topic.setName("new name");
        topic.setDescription("fresh text");
        bean.updateTopic(topic);
        Thread t = bean.getThread(thread.getId());
        t.setSubject("new subject");
        bean.updateThread(t);
        Post post = bean.getPost(t.getInitialPostId());
        post.setText("new post");
        // The loop breaks right after removing, so the iterator is never advanced once the
        // attachment list has changed.
        for (Iterator it = post.attachmentIterator(); it.hasNext();) {
            Attachment att = (Attachment) it.next();
            if (att.getName().equals("drop")) {
                post.removeAttachment(att);
                break;
            }
        }
        ((Attachment) post.attachmentIterator().next()).setUrl("u1-changed");
        // After this the post holds the changed keep and the new added; drop is gone, and
        // updatePost must save all three changes.
        post.addAttachment(newAttachment("added", "u3"));
        bean.updatePost(post);

        assertEquals("new name", bean.getTopic(topic.getId()).getName());
        assertEquals("fresh text", bean.getTopic(topic.getId()).getDescription());
        assertEquals("new subject", bean.getThread(t.getId()).getSubject());
        assertEquals("new post", bean.getPost(post.getId()).getText());
        // Two attachments remain, and the test expects the added one first.
        List atts = bean.getAttachments(post.getId());
        assertEquals(2, atts.size());
        assertEquals("added", ((Attachment) atts.get(0)).getName());
        assertEquals("u1-changed", ((Attachment) atts.get(1)).getUrl());
        // the index follows the update
        assertEquals(1, paths(bean.search(forum.getId(), "fresh", null)).size());
        // Every old word was in the name, description, subject or text just replaced, so the index
        // keeps none of them.
        assertTrue(paths(bean.search(forum.getId(), "old", null)).isEmpty());
    }

    @Test
    public void deletesKeepTheAggregatesAbove() throws Exception {
        Topic topic = bean.createTopic(forum, newTopic("t", "d"));
        Topic gone = bean.createTopic(forum, newTopic("gone", "d"));
        Thread older = bean.createThread(topic, newThread("older"), newPost(1, "one"));
        Thread thread = bean.createThread(topic, newThread("newer"), newPost(1, "two"));
        Post last = bean.createPost(thread, newPost(2, "three"));
        assertEquals(3, bean.getForum(forum.getId()).getTotalPosts());

        // With the newer thread back to its initial post, that post becomes the last post of the
        // thread and of the topic, and the forum's total falls from 3 to 2.
        bean.deletePost(last);
        Thread t = bean.getThread(thread.getId());
        assertEquals(1, t.getNumPosts());
        assertEquals(t.getInitialPostId(), t.getLastPostId());
        assertEquals(t.getLastPostId(), bean.getTopic(topic.getId()).getLastPostId());
        assertEquals(2, bean.getForum(forum.getId()).getTotalPosts());
        // getPost returns null for a deleted post rather than throwing.
        assertNull(bean.getPost(last.getId()));

        // Deleting the thread takes its remaining post with it, and the topic's last post falls
        // back to the older thread's last post.
        bean.deleteThread(t);
        Topic r = bean.getTopic(topic.getId());
        assertEquals(1, r.getNumThreads());
        assertEquals(1, r.getTotalPosts());
        assertEquals(bean.getThread(older.getId()).getLastPostId(), r.getLastPostId());
        assertNull(bean.getThread(thread.getId()));
        assertEquals(1, bean.getForum(forum.getId()).getTotalThreads());

        // Deleting the empty topic leaves one root topic, and numTopics drops to 1.
        bean.deleteTopic(gone);
        assertEquals(list(topic.getId()), ids(bean.getTopics(forum.getId())));
        assertEquals(1, bean.getForum(forum.getId()).getNumTopics());
        // Each of the three words belonged to something now deleted, so none of them is found.
        assertTrue(paths(bean.search(forum.getId(), "gone newer three", null)).isEmpty());
    }

    @Test
    public void sessionSearchesThroughTheForumSearchOfItsOptions() throws Exception {
        Topic topic = bean.createTopic(forum, newTopic("t", "d"));
        Thread thread = bean.createThread(topic, newThread("s"), newPost(1, "zebra crossing"));
        long postId = ((Post) bean.getPosts(thread).get(0)).getId();

        // The session takes the forum id and a user id; its search reads the ForumSearch under the
        // "ForumSearch" key of the options map.
        ForumSession session = new ForumSession(forum.getId(), 1);
        Map options = new HashMap();
        options.put("ForumSearch", new ForumSearch(Container.dataSource(), forum.getId()));
        // a later forum search on another database leaves this one on its own
        new ForumSearch(new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/mysql?user=root"), forum.getId());
        // Only the one post holds zebra, so the iterator yields exactly one value.
        com.galvonor.search.SearchIterator it = session.search("zebra", options);
        assertTrue(it.hasNext());
        // The value is derived from the post id, e.g. post 57 gives 573.
        assertEquals(postId * 10 + 3, it.next());
        assertFalse(it.hasNext());
        it.close();
    }

    @Test
    public void rejectsWhatTheCodeChecks() throws Exception {
        Topic topic = bean.createTopic(forum, newTopic("t", "d"));
        Thread thread = bean.createThread(topic, newThread("s"), newPost(1, "p"));
        Post post = (Post) bean.getPosts(thread).get(0);
        try {
            // The post fetched above already has an id, so createPost refuses it with this
            // message.
            bean.createPost(thread, post);
            fail("a post that already has an id");
        } catch (ForumException e) {
            assertEquals("Post has already been created", e.getMessage());
        }
        try {
            // A new Forum has id 0, which createTopic rejects as an invalid forum.
            bean.createTopic(new Forum(), newTopic("t", "d"));
            fail("a topic in forum 0");
        } catch (ForumException e) {
            assertEquals("Invalid forum", e.getMessage());
        }
        try {
            // The thread passed in is the saved one, which already has an id.
            bean.createThread(topic, thread, newPost(1, "p"));
            fail("a thread that already has an id");
        } catch (ForumException e) {
            assertEquals("Thread has already been created", e.getMessage());
        }
        try {
            // The IllegalArgumentException for id 0 reaches the caller wrapped in an EJBException,
            // so the test checks the cause.
            bean.getForum(0);
            fail("forum 0");
        } catch (EJBException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
