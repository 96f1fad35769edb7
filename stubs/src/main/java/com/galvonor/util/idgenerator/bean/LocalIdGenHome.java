package com.galvonor.util.idgenerator.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Stand-in for the local home of the maker's id generator EJB, which no
 * registry serves. Deployed with IdGenBean as IdGenEJB.
 */
public interface LocalIdGenHome extends EJBLocalHome {

    LocalIdGen create() throws CreateException;
}
