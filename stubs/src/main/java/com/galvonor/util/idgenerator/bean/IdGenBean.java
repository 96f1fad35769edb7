package com.galvonor.util.idgenerator.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.Resource;
import javax.ejb.LocalHome;
import javax.ejb.Stateless;
import javax.sql.DataSource;

/**
 * Stand-in for the maker's id generator session bean, which no registry
 * serves, deployed in the container as IdGenEJB. The ids come from the
 * database sequence forum_id_seq (see the schema), so a restart never hands
 * out an id twice.
 */
@Stateless(name = "IdGenEJB")
@LocalHome(LocalIdGenHome.class)
public class IdGenBean {

    @Resource(name = "jdbc/DefaultDS")
    private DataSource datasource;

    public long nextId() throws IdGenException, SQLException {
        Connection con = datasource.getConnection();
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("select nextval(forum_id_seq)");
            if (!rs.next()) {
                throw new IdGenException("forum_id_seq gave no value");
            }
            return rs.getLong(1);
        } finally {
            con.close();
        }
    }
}
