package com.galvonor.search;

import com.galvonor.util.idgenerator.sql.InformixDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Stand-in for the maker's search component (com.galvonor.search), which no
 * registry serves: indexes a document by the counts of its words, kept in the
 * table search_word_count of the DataSource it is handed (see the schema), and
 * finds the documents that hold a text's words, those matching most words
 * first. The InformixDB dialect is not needed on MariaDB.
 */
public class WordCountStrategy implements IndexStrategy, SearchStrategy {

    private DataSource datasource;

    private SearchEngine engine;

    private StringDocParser queryParser = new StringDocParser();

    public WordCountStrategy(DataSource datasource, InformixDB db, SearchEngine engine) {
        this.datasource = datasource;
        this.engine = engine;
    }

    public void indexDoc(String[] categories, long uid, InMemoryLoc loc) throws IndexingException {
        StringDocParser parser = engine.getDocParser(loc.getParserName());
        if (parser == null) {
            throw new IndexingException("no document parser " + loc.getParserName());
        }
        Map counts = parser.parse(loc.getText());
        try {
            Connection con = datasource.getConnection();
            try {
                PreparedStatement ps = con.prepareStatement(
                    "insert into search_word_count (category, uid, word, word_count) values (?,?,?,?)");
                for (int i = 0; i < categories.length; i++) {
                    for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
                        Map.Entry entry = (Map.Entry) it.next();
                        ps.setString(1, categories[i]);
                        ps.setLong(2, uid);
                        ps.setString(3, (String) entry.getKey());
                        ps.setInt(4, ((Integer) entry.getValue()).intValue());
                        ps.executeUpdate();
                    }
                }
                ps.close();
            } finally {
                con.close();
            }
        } catch (SQLException e) {
            throw new IndexingException("" + e);
        }
    }

    public void deleteIdentifier(long uid) {
        try {
            Connection con = datasource.getConnection();
            try {
                PreparedStatement ps = con.prepareStatement("delete from search_word_count where uid = ?");
                ps.setLong(1, uid);
                ps.executeUpdate();
                ps.close();
            } finally {
                con.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("" + e);
        }
    }

    public SearchIterator search(String[] categories, String text, int buffer) throws SearchException {
        List words = new ArrayList(queryParser.parse(text).keySet());
        List uids = new ArrayList();
        if (words.isEmpty() || categories.length == 0) {
            return new SearchIterator(uids);
        }
        StringBuffer sql = new StringBuffer("select uid from search_word_count where category in (");
        for (int i = 0; i < categories.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(") and word in (");
        for (int i = 0; i < words.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(") group by uid order by count(distinct word) desc, sum(word_count) desc, uid");
        try {
            Connection con = datasource.getConnection();
            try {
                PreparedStatement ps = con.prepareStatement(sql.toString());
                ps.setFetchSize(buffer);
                int n = 1;
                for (int i = 0; i < categories.length; i++) {
                    ps.setString(n++, categories[i]);
                }
                for (Iterator it = words.iterator(); it.hasNext();) {
                    ps.setString(n++, (String) it.next());
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    uids.add(new Long(rs.getLong(1)));
                }
                ps.close();
            } finally {
                con.close();
            }
        } catch (SQLException e) {
            throw new SearchException("" + e);
        }
        return new SearchIterator(uids);
    }
}
