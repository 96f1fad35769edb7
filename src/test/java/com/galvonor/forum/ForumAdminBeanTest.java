/*
 * Exercises ForumAdminBean as handed out by the container: templates and their topics, forum
 * creation from a template, the forum life cycle of update, close and delete, and rebuilding the
 * search index and the post totals. The static helpers build unsaved forums and template topics
 * and run raw SQL through the container's data source; ForumBeanTest reuses newForum. Fixture rows
 * go in through TemplateDAO or SQL and are checked through both session beans.
 */
package com.galvonor.forum;

import static com.galvonor.forum.ForumBeanTest.ids;
import static com.galvonor.forum.ForumBeanTest.list;
import static com.galvonor.forum.ForumBeanTest.newPost;
import static com.galvonor.forum.ForumBeanTest.newThread;
import static com.galvonor.forum.ForumBeanTest.newTopic;
import static com.galvonor.forum.ForumBeanTest.paths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * ForumAdminBean as the container hands it out, on MariaDB.
 */
public class ForumAdminBeanTest {

    /**
     * Looked up again before each test; the context behind it is the one shared instance.
     */
    private ForumAdminBean admin;

    @Before
    public void setUp() throws Exception {
        admin = Container.admin();
    }

    /**
     * Runs one statement on a connection from DefaultDS and closes both on return; used to damage
     * the index and the totals on purpose.
     */
    static void sql(String sql) throws Exception {
        try (Connection con = Container.dataSource().getConnection(); Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * Only the name is set; the id stays 0 until createForum assigns one.
     */
    static Forum newForum(String name) {
        Forum forum = new Forum();
        forum.setName(name);
        return forum;
    }

    /**
     * The description is the name plus " text", which lets the test recognise it later on the
     * forum topic made from this template topic.
     */
    static TemplateTopic newTemplateTopic(String name) {
        TemplateTopic topic = new TemplateTopic();
        topic.setName(name);
        topic.setDescription(name + " text");
        return topic;
    }

    @Test
    public void templatesAndTheirTopicsMakeAForum() throws Exception {
        try (Connection con = Container.dataSource().getConnection()) {
            // The fixed id 990001 is inserted once per fresh database; the update right after
            // replaces both the text and the type, and the reads below must see the updated
            // values.
            TemplateDAO.insert(new ForumTemplate(990001, "Draft", TemplateType.COLLABORATION), con);
            TemplateDAO.update(new ForumTemplate(990001, "Project", TemplateType.SPECIFICATION), con);
        }
        ForumTemplate template = admin.getTemplate(990001);
        assertEquals("Project", template.getText());
        assertEquals(TemplateType.SPECIFICATION, template.getTemplateType());
        // List.contains relies on ForumTemplate.equals to match the fetched template.
        assertTrue(admin.getTemplates().contains(template));

        // Passing the template makes a root topic, while passing a template topic makes a subtopic
        // that takes its template id from the parent, as the next two assertions check.
        TemplateTopic design = admin.createTemplateTopic(template, newTemplateTopic("Design"));
        TemplateTopic review = admin.createTemplateTopic(design, newTemplateTopic("Review"));
        TemplateTopic extra = admin.createTemplateTopic(template, newTemplateTopic("Extra"));
        assertEquals(990001, review.getTemplateId());
        assertEquals(design.getId(), review.getParentId());
        // The rename is saved before the forum is created, so the forum topic copied from it must
        // carry the new name.
        review.setName("Reviews");
        admin.updateTemplateTopic(review);
        // After Extra is deleted, Design is the only root topic left.
        admin.deleteTemplateTopic(extra);
        List roots = admin.getTemplateTopics(template);
        assertEquals(1, roots.size());
        assertEquals("Design", ((TemplateTopic) roots.get(0)).getName());
        assertEquals("Reviews", admin.getTemplateTopic(review.getId()).getName());
        assertEquals(review.getId(), ((TemplateTopic) admin.getTemplateSubtopics(design).get(0)).getId());

        // The forum copies the template's topic tree: root Design with the subtopic Reviews, names
        // and descriptions included.
        Forum forum = admin.createForum(newForum("From template"), 990001);
        ForumBean bean = Container.forum();
        List topics = bean.getTopics(forum);
        assertEquals(1, topics.size());
        Topic topic = (Topic) topics.get(0);
        assertEquals("Design", topic.getName());
        assertEquals("Design text", topic.getDescription());
        List subs = bean.getSubtopics(topic);
        assertEquals(1, subs.size());
        assertEquals("Reviews", ((Topic) subs.get(0)).getName());
    }

    @Test
    public void createGetUpdateCloseAndDeleteForums() throws Exception {
        // Three forums, so that closing one and deleting another can each be checked against one
        // that stays active.
        Forum forum = admin.createForum(newForum("Plain"));
        Forum closed = admin.createForum(newForum("To close"));
        Forum deleted = admin.createForum(newForum("To delete"));
        assertEquals("Plain", admin.getForum(forum.getId()).getName());
        assertEquals(ForumElementStatus.ACTIVE, admin.getForum(forum.getId()).getStatus());

        forum.setName("Renamed");
        forum.setData1("d1");
        admin.updateForum(forum);
        assertEquals("Renamed", admin.getForum(forum.getId()).getName());
        assertEquals("d1", admin.getForum(forum.getId()).getData1());

        // A closed forum moves from the active list to the closed list and gets a close time.
        admin.closeForum(closed);
        assertTrue(ids(admin.getClosedForums()).contains(new Long(closed.getId())));
        assertFalse(ids(admin.getActiveForums()).contains(new Long(closed.getId())));
        assertTrue(admin.getForum(closed.getId()).getCloseTime() != null);

        // Deletion only sets the DELETED status: the admin bean still returns the forum, but it
        // leaves the admin's active list and ForumBean's forum list.
        admin.deleteForum(deleted);
        assertEquals(ForumElementStatus.DELETED, admin.getForum(deleted.getId()).getStatus());
        List active = ids(admin.getActiveForums());
        assertTrue(active.contains(new Long(forum.getId())));
        assertFalse(active.contains(new Long(deleted.getId())));
        assertFalse(ids(Container.forum().getForums()).contains(new Long(deleted.getId())));
    }

    @Test
    public void reindexRebuildsTheIndexAndTheAggregates() throws Exception {
        ForumBean bean = Container.forum();
        Forum one = admin.createForum(newForum("one"));
        Forum two = admin.createForum(newForum("two"));
        Topic topic = bean.createTopic(one, newTopic("Kites", "flying"));
        Thread thread = bean.createThread(topic, newThread("Strings"), newPost(1, "nylon line"));
        bean.createTopic(two, newTopic("Boats", "sailing"));
        // Emptying search_word_count wipes the index of every forum, and the two updates set the
        // topic's and forum's post totals to 7 where the real count is 1, so only a rebuild can
        // make the checks below pass.
        sql("delete from search_word_count");
        sql("update forum_topics set total_posts = 7 where topic_id = " + topic.getId());
        sql("update forum_master set total_posts = 7 where forum_id = " + one.getId());

        // Reindexing one forum restores its index and recounts its totals, yet leaves forum two
        // unindexed, as the sailing search right after shows.
        admin.reindexForum(one);
        assertEquals(1, paths(bean.search(one.getId(), "nylon", null)).size());
        // The capitalised subject Strings is found by strings, and its hit's path runs forum,
        // topic, thread.
        assertEquals(list(one.getId(), topic.getId(), thread.getId()),
            paths(bean.search(one.getId(), "strings", null)).get(0));
        assertEquals(1, bean.getTopic(topic.getId()).getTotalPosts());
        assertEquals(1, bean.getForum(one.getId()).getTotalPosts());
        assertTrue(paths(bean.search(two.getId(), "sailing", null)).isEmpty());

        // Reindexing all forums also rebuilds forum two, so sailing is found again there.
        admin.reindexAllForums();
        assertEquals(1, paths(bean.search(two.getId(), "sailing", null)).size());
        assertEquals(1, paths(bean.search(one.getId(), "kites", null)).size());
    }
}
