package com.galvonor.util.idgenerator.sql;

/**
 * Stand-in for the maker's Informix SQL dialect of its id generator, which no
 * registry serves. ForumSearch only constructs it and hands it to
 * WordCountStrategy; the database here is MariaDB, so it carries nothing.
 */
public class InformixDB {

    public InformixDB() {
    }
}
