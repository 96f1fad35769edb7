package com.galvonor.util.idgenerator.bean;

import java.sql.SQLException;

import javax.ejb.EJBLocalObject;

/**
 * Stand-in for the local interface of the maker's id generator EJB, which no
 * registry serves.
 */
public interface LocalIdGen extends EJBLocalObject {

    /**
     * Returns a new id, unique and larger than every id handed out before.
     */
    long nextId() throws IdGenException, SQLException;
}
