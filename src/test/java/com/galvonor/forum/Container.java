/*
 * Gives every test one shared embedded EJB context. The first call to context() drops and
 * recreates the forum_test database, runs the schema script from the classpath one statement at a
 * time, seeds two users, then boots OpenEJB with its DefaultDS pointed at that database. Later
 * calls return the cached context, so all tests in one JVM share one database and the rows earlier
 * tests left behind. The other methods look up the two session beans and the data source by JNDI
 * name.
 */
package com.galvonor.forum;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.Scanner;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Loads the schema into a fresh MariaDB database, forum_test, and starts the
 * beans in the embedded OpenEJB container on it, once for all tests.
 */
class Container {

    static final String URL = "jdbc:mariadb://127.0.0.1:3306/forum_test";

    private static Context context;

    /**
     * Synchronized so that two first calls cannot both reset the database and build two contexts.
     */
    static synchronized Context context() throws Exception {
        if (context == null) {
            try (Connection con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
                 Statement st = con.createStatement()) {
                st.execute("drop database if exists forum_test");
                st.execute("create database forum_test");
                st.execute("use forum_test");
                InputStream in = Container.class.getResourceAsStream("/forum-schema.sql");
                // The \A delimiter makes the whole stream one token, so next() returns the entire
                // script.
                String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                // Comment lines are stripped before splitting on semicolons, so a semicolon inside
                // a comment cannot cut a statement; blank pieces, such as the one after the last
                // semicolon, are skipped below.
                for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                    if (sql.trim().length() > 0) {
                        st.execute(sql);
                    }
                }
                // Users 1 and 2 are the user ids the tests give their posts, so post usernames
                // resolve through these rows.
                st.execute("insert into security_user values (1, 'alice'), (2, 'bob')");
            }
            Properties p = new Properties();
            p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
            // Points the container's default data source at the database just built.
            p.put("DefaultDS.JdbcUrl", URL);
            context = new InitialContext(p);
        }
        return context;
    }

    static Object lookup(String name) throws Exception {
        return context().lookup(name);
    }

    static ForumBean forum() throws Exception {
        return (ForumBean) lookup("ForumBeanLocalBean");
    }

    static ForumAdminBean admin() throws Exception {
        return (ForumAdminBean) lookup("ForumAdminBeanLocalBean");
    }

    static DataSource dataSource() throws Exception {
        return (DataSource) lookup("java:openejb/Resource/DefaultDS");
    }
}
