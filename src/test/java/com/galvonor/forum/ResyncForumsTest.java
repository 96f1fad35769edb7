/*
 * Builds an active forum with a topic, a subtopic and a two-post thread, plus a closed forum with
 * one thread. It then overwrites the stored counters and post ids with wrong values through SQL
 * and runs ResyncForums.main on the JDBC URL. Finally it checks the START and FINISH lines printed
 * for each id and the recomputed aggregates.
 */
package com.galvonor.forum;

import static com.galvonor.forum.ForumAdminBeanTest.sql;
import static com.galvonor.forum.ForumBeanTest.newPost;
import static com.galvonor.forum.ForumBeanTest.newThread;
import static com.galvonor.forum.ForumBeanTest.newTopic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * ResyncForums run from its main against MariaDB, through the IfxDriver stand-in.
 */
public class ResyncForumsTest {

    @Test
    public void mainPutsWrongAggregatesRight() throws Exception {
        ForumBean bean = Container.forum();
        ForumAdminBean admin = Container.admin();
        Forum active = admin.createForum(new Forum());
        Forum closed = admin.createForum(new Forum());
        Topic topic = bean.createTopic(active, newTopic("t", "d"));
        Topic sub = bean.createTopic(topic, newTopic("s", "d"));
        Thread thread = bean.createThread(sub, newThread("th"), newPost(1, "one"));
        Post last = bean.createPost(bean.getThread(thread.getId()), newPost(2, "two"));
        Topic closedTopic = bean.createTopic(closed, newTopic("c", "d"));
        Thread closedThread = bean.createThread(closedTopic, newThread("ct"), newPost(1, "three"));
        // The closed forum gets its topic and thread before closing, and its status and totals are
        // checked after the run.
        admin.closeForum(closed);
        // Kept now because the next statement sets every thread's initial post id to null.
        long initial = bean.getThread(thread.getId()).getInitialPostId();
        // With no where clause these updates spoil every row of each table, so the resync has to
        // recompute all of them.
        sql("update forum_threads set num_posts = 9, initial_post_id = null, last_post_id = null");
        sql("update forum_topics set num_threads = 9, num_subtopics = 9, total_posts = 9, last_post_id = null");
        sql("update forum_master set num_topics = 9, total_threads = 9, total_posts = 9, last_post_id = null");

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer, and the finally block puts System.out
        // back even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            ResyncForums.main(new String[] {Container.URL + "?user=root"});
        } finally {
            System.setOut(out);
        }

        String text = printed.toString();
        long[] ids = {active.getId(), closed.getId(), topic.getId(), sub.getId(), thread.getId(),
            closedTopic.getId(), closedThread.getId()};
        for (int i = 0; i < ids.length; i++) {
            // (?s) lets .* cross lines, and the space after the id keeps id 1 from matching a line
            // for id 12.
            assertTrue(text, text.matches("(?s).*\\+ START:  [\\w.]+ \\[ID=" + ids[i]
                + " .*- FINISH: [\\w.]+ \\[ID=" + ids[i] + " .*"));
        }
        Thread t = bean.getThread(thread.getId());
        assertEquals(2, t.getNumPosts());
        assertEquals(last.getId(), t.getLastPostId());
        assertEquals(initial, t.getInitialPostId());
        Topic s = bean.getTopic(sub.getId());
        assertEquals(1, s.getNumThreads());
        assertEquals(2, s.getTotalPosts());
        Topic r = bean.getTopic(topic.getId());
        assertEquals(1, r.getNumSubtopics());
        // The topic holds no thread itself but counts its subtopic's thread in its total, and its
        // last post is the one posted in that subtopic.
        assertEquals(0, r.getNumThreads());
        assertEquals(1, r.getTotalThreads());
        assertEquals(last.getId(), r.getLastPostId());
        Forum f = bean.getForum(active.getId());
        // One topic, not two: the subtopic is not counted at forum level.
        assertEquals(1, f.getNumTopics());
        assertEquals(1, f.getTotalThreads());
        assertEquals(2, f.getTotalPosts());
        assertEquals(last.getId(), f.getLastPostId());
        Forum c = bean.getForum(closed.getId());
        assertEquals(2, c.getStatus());
        assertEquals(1, c.getTotalPosts());
        assertEquals(bean.getThread(closedThread.getId()).getLastPostId(), c.getLastPostId());
    }
}
