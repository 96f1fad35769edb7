/*
 * A command-line tool that recomputes stored aggregate values for every active and closed forum.
 * It walks from each forum to its root topics, then recursively to subtopics, and then to the
 * threads inside each topic. Updates run bottom-up: a thread before its topic, subtopics before
 * their parent topic, and topics before the forum. Auto-commit is off, and a commit follows each
 * thread, topic and forum, so work finished before a later failure stays committed.
 */
package com.galvonor.forum;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class ResyncForums {
    static final String DEFAULT_DRIVER = "com.informix.jdbc.IfxDriver";
    static final String DEFAULT_URL = "jdbc:informix-sqli://203.0.113.10:1526/dde:INFORMIXSERVER=tc_memeber_dev_tcp;user=coder;password=<password>";
    /**
     * The first command-line argument, when given, replaces the default URL.
     */
    static String url = DEFAULT_URL;

    public static void main(String[] args) {
        if (args.length > 0) {
            url = args[0];
        }

        Connection con = null;
        try {
            con = getConnection();
            syncAllForums(con);
            // The connection is closed and set to null after the commit, so the finally block does
            // not close it twice. After an exception, the stack trace is printed and the
            // connection is closed without this commit.
            con.commit();
            con.close();
            con = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (con != null)
                try {con.close();} catch (SQLException ignore) {}
        }
    }

    public static void syncAllForums(Connection con) throws Exception {
        List afl = ForumDAO.findAllActive(con);
        List cfl = ForumDAO.findAllClosed(con);
        List fl = new LinkedList();
        fl.addAll(afl);
        fl.addAll(cfl);

        // The 1-based forum counter is printed before each forum's START line.
        int x = 0;
        for (Iterator itr = fl.iterator(); itr.hasNext();) {
            System.out.println(++x);
            Forum f = (Forum) itr.next();
            syncForum(f, con);
            System.out.println();
        }

        con.commit();
    }

    public static void syncForum(Forum forum, Connection con) throws Exception {
        System.out.println("+ START:  " + forum);

        List tl = TopicDAO.findRootTopics(forum, con);
        for (Iterator itr = tl.iterator(); itr.hasNext();) {
            Topic t = (Topic) itr.next();
            syncTopic(t, con);
        }

        ForumDAO.updateAggregates(forum, con);
        con.commit();

        System.out.println("- FINISH: " + ForumDAO.findById(forum.getId(), con));
    }

    public static void syncTopic(Topic topic, Connection con) throws Exception {
        System.out.println("+ START:  " + topic);

        List tl = TopicDAO.findByParent(topic, con);
        for (Iterator itr = tl.iterator(); itr.hasNext();) {
            Topic t = (Topic) itr.next();
            syncTopic(t, con);
        }

        // Threads directly under this topic are handled only after all of its subtopics.
        tl = ThreadDAO.findByTopic(topic, con);
        for (Iterator itr = tl.iterator(); itr.hasNext();) {
            Thread t = (Thread) itr.next();
            syncThread(t, con);
        }

        TopicDAO.updateAggregates(topic, con);
        con.commit();

        System.out.println("- FINISH: " + TopicDAO.findById(topic.getId(), con));
    }

    public static void syncThread(Thread thread, Connection con) throws Exception {
        System.out.println("+ START:  " + thread);

        ThreadDAO.updateAggregates(thread, con);
        // The initial post is updated after the thread's aggregates, and this order is kept for
        // every thread.
        ThreadDAO.updateInitialPost(thread, con);

        System.out.println("- FINISH: " + ThreadDAO.findById(thread.getId(), con));
        con.commit();
    }

    static Connection getConnection()
            throws SQLException,
                   ClassNotFoundException,
                   InstantiationException,
                   IllegalAccessException {
        Connection con = null;
        String className = null;

        System.out.println("Connecting to database... ");

        // The driver class is fixed; only the URL can be set from the command line.
        className = DEFAULT_DRIVER;

        System.out.println("\tDriver = " + className);
        // the password is masked before the URL is printed
        System.out.println("\tURL = " + url.replaceAll("password=[^;]*", "password=****"));

        // Loads the driver by name through reflection and creates an instance with its no-argument
        // constructor.
        Class curClass = Class.forName(className);
        Driver d = (Driver)curClass.newInstance();

        con = d.connect(url, new Properties());
        // Auto-commit is off, so nothing is saved until one of the explicit commit calls in the
        // sync methods runs.
        con.setAutoCommit(false);

        System.out.println("Successfully connected.");
        return con;
    }

}
