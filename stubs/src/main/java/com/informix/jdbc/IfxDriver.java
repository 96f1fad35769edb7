package com.informix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for IBM's Informix JDBC driver, which ResyncForums loads by name:
 * no Informix server can run here, so it hands the URL, a MariaDB one, on to
 * MariaDB's driver.
 */
public class IfxDriver implements Driver {

    private final Driver mariadb = new org.mariadb.jdbc.Driver();

    public Connection connect(String url, Properties info) throws SQLException {
        return mariadb.connect(url, info);
    }

    /**
     * This accepts MariaDB URLs, unlike the Informix driver, which takes jdbc:informix-sqli URLs.
     */
    public boolean acceptsURL(String url) throws SQLException {
        return mariadb.acceptsURL(url);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return mariadb.getPropertyInfo(url, info);
    }

    public int getMajorVersion() {
        return mariadb.getMajorVersion();
    }

    public int getMinorVersion() {
        return mariadb.getMinorVersion();
    }

    public boolean jdbcCompliant() {
        return mariadb.jdbcCompliant();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return mariadb.getParentLogger();
    }
}
