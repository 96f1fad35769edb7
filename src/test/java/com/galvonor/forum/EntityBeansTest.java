/*
 * Checks that the CMP entity beans and the session beans share one set of tables. Each test builds
 * rows only through the entity beans' local homes, looked up by JNDI name from Container, and then
 * reads them back through ForumBean or ForumAdminBean, or with plain SQL. Every forum, template
 * and topic is created fresh in the test itself, so the list assertions stay exact even though
 * earlier tests leave rows in the shared database.
 */
package com.galvonor.forum;

import static com.galvonor.forum.ForumBeanTest.ids;
import static com.galvonor.forum.ForumBeanTest.list;
import static org.junit.Assert.assertEquals;

import com.galvonor.forum.persistencelayer.interfaces.LocalForumAttachmentHome;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumMaster;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumMasterHome;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumPosts;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumPostsHome;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumStatusHome;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumTemplate;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumTemplateHome;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumTemplateTpcHome;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumThreads;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumThreadsHome;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumTopics;
import com.galvonor.forum.persistencelayer.interfaces.LocalForumTopicsHome;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBLocalObject;

import org.junit.Test;

/**
 * The CMP entity beans create their rows through their local homes, in the
 * tables that the DAOs read.
 */
public class EntityBeansTest {

    /**
     * Entity primary keys are Long here, as the findByPrimaryKey signatures show, so the cast
     * holds for every home used in this class.
     */
    static long id(EJBLocalObject entity) {
        return ((Long) entity.getPrimaryKey()).longValue();
    }

    @Test
    public void forumTreeMadeByTheEntityBeansIsReadByForumBean() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Builds the chain top-down: each create takes the entity above it, so the master must
        // exist before the topic, the topic before the thread, and so on down to the attachment.
        LocalForumMaster master = ((LocalForumMasterHome) Container.lookup("ForumMasterLocalHome"))
            .create(now, null, ForumElementStatus.ACTIVE);
        // A null parent topic id makes this a topic directly under the forum, which is why
        // getTopics on the master lists it.
        LocalForumTopics topic = ((LocalForumTopicsHome) Container.lookup("ForumTopicsLocalHome"))
            .create(null, "CMP topic", "made by an entity bean", master, ForumElementStatus.ACTIVE);
        LocalForumThreads thread = ((LocalForumThreadsHome) Container.lookup("ForumThreadsLocalHome"))
            .create(ForumElementStatus.ACTIVE, "CMP thread", topic);
        // Login id 1 is one of the users Container seeds, so the post's username is filled from
        // that row.
        LocalForumPosts post = ((LocalForumPostsHome) Container.lookup("ForumPostsLocalHome"))
            .create(1, ForumElementStatus.ACTIVE, now, "CMP post", thread);
        EJBLocalObject att = ((LocalForumAttachmentHome) Container.lookup("ForumAttachmentLocalHome"))
            .create("cmp.txt", "http://files/cmp.txt", post);

        ForumBean bean = Container.forum();
        // The forum ids come from the entity keys, so a match here shows ForumBean reads the very
        // rows the CMP beans wrote.
        assertEquals(ForumElementStatus.ACTIVE, bean.getForum(id(master)).getStatus());
        List topics = bean.getTopics(id(master));
        // The master is new, so exactly one topic is expected; the list helper boxes the id to
        // Long so it compares equal to ids().
        assertEquals(list(id(topic)), ids(topics));
        assertEquals("made by an entity bean", ((Topic) topics.get(0)).getDescription());
        List threads = bean.getThreads(id(topic));
        assertEquals(list(id(thread)), ids(threads));
        assertEquals("CMP thread", ((Thread) threads.get(0)).getSubject());
        List posts = bean.getPosts(id(thread));
        assertEquals(list(id(post)), ids(posts));
        assertEquals("CMP post", ((Post) posts.get(0)).getText());
        // Expects the name Container inserted for user 1, read through a lookup from the post's
        // login id.
        assertEquals("alice", ((Post) posts.get(0)).getUsername());
        List atts = bean.getAttachments(id(post));
        assertEquals(list(id(att)), ids(atts));
        assertEquals("http://files/cmp.txt", ((Attachment) atts.get(0)).getUrl());
    }

    @Test
    public void templateAndStatusMadeByTheEntityBeans() throws Exception {
        // Template and template topic come from the entity beans; the status row is inserted the
        // same way and checked with raw SQL below.
        LocalForumTemplate template = ((LocalForumTemplateHome) Container.lookup("ForumTemplateLocalHome"))
            .create(TemplateType.COLLABORATION, "CMP template");
        EJBLocalObject tpc = ((LocalForumTemplateTpcHome) Container.lookup("ForumTemplateTpcLocalHome"))
            .create(null, "CMP template topic", "its text", template);
        ((LocalForumStatusHome) Container.lookup("ForumStatusLocalHome")).create(2, "Closed");

        ForumAdminBean admin = Container.admin();
        assertEquals("CMP template", admin.getTemplate(id(template)).getText());
        List tpcs = admin.getTemplateTopics(id(template));
        assertEquals(1, tpcs.size());
        // The single template topic the admin bean lists has the entity's key as its id.
        assertEquals(id(tpc), ((TemplateTopic) tpcs.get(0)).getId());
        // A forum made from this template gets a topic for each template topic, so its first topic
        // carries the template topic's name.
        Forum forum = admin.createForum(new Forum(), id(template));
        List topics = Container.forum().getTopics(forum);
        assertEquals("CMP template topic", ((Topic) topics.get(0)).getName());

        // forum_status is checked with plain SQL, since ForumAdminBean is not used to read status
        // rows here.
        try (Connection con = Container.dataSource().getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("select description from forum_status where status_id = 2")) {
            rs.next();
            assertEquals("Closed", rs.getString(1));
        }
    }
}
