/*
 * Runs the forum beans end to end through OpenEJB's local JNDI context. It seeds the posts'
 * author, then creates a forum, a topic and a thread with its first post. It prints the search
 * hits for a word of that post, and finally prints the XML view of a ForumSession path rebuilt
 * from the stored topic and thread.
 */
package com.galvonor.forum;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * The README's example: starts ForumBean and ForumAdminBean in the embedded
 * container on the database of jndi.properties, and is their client.
 */
public class ForumExample {

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        Context ctx = new InitialContext(p);
        ForumAdminBean admin = (ForumAdminBean) ctx.lookup("ForumAdminBeanLocalBean");
        ForumBean forumBean = (ForumBean) ctx.lookup("ForumBeanLocalBean");

        // the posts' author, in the site's user table
        DataSource ds = (DataSource) ctx.lookup("java:openejb/Resource/DefaultDS");
        try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
            // User 1 must exist before the post naming it is stored; insert ignore skips a row
            // that would duplicate a key, so a second run gets past this.
            st.execute("insert ignore into security_user values (1, 'alice')");
        }

        Forum forum = new Forum();
        forum.setName("Example forum");
        forum = admin.createForum(forum);
        Topic topic = new Topic();
        topic.setName("Gardening");
        topic.setDescription("Roses & tulips");
        topic = forumBean.createTopic(forum, topic);
        Thread thread = new Thread();
        thread.setSubject("When to plant tulips?");
        Post post = new Post();
        post.setUserId(1);
        post.setText("Plant the bulbs in October, before the first frost.");
        thread = forumBean.createThread(topic, thread, post);

        System.out.println("Search for \"frost\" in forum " + forum.getId() + ":");
        for (Iterator it = forumBean.search(forum.getId(), "frost", null).iterator(); it.hasNext();) {
            System.out.println("  found: " + ((ForumSearchResult) it.next()).getPath());
        }

        ForumSession session = new ForumSession(forum.getId(), forum.getStatus());
        session.pushPath(forumBean.getTopic(topic.getId()));
        thread = forumBean.getThread(thread.getId());
        // The thread is added while the topic is the top of the path, so it goes under the topic;
        // only then is it pushed, so that its posts land under it.
        session.addThread(thread);
        session.pushPath(thread);
        for (Iterator it = forumBean.getPosts(thread).iterator(); it.hasNext();) {
            session.addPost((Post) it.next());
        }
        // Popping the thread leaves the topic on top, and the view starts at the path's top, so
        // the printed XML begins at the topic with its thread and posts.
        session.popPath();
        System.out.println(session.generateView().toXML());
    }
}
