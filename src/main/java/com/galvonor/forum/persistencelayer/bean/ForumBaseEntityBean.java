package com.galvonor.forum.persistencelayer.bean;

import com.galvonor.util.idgenerator.bean.IdGenException;
import com.galvonor.util.idgenerator.bean.LocalIdGenHome;

import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>
 * It is the base class for all the entity beans. It provides the method to generate the primary key of a record in a
 * specific entity bean.
 * </p>
 *
 */
public abstract class ForumBaseEntityBean implements EntityBean {

    /**
     * <p>
     * Empty constructor.
     * </p>
     */
    ForumBaseEntityBean() {
        // Do nothing
    }

    /**
     *{@inheritDoc}
     *
     * @param c
     *            {@inheritDoc}.
     */
    public final void setEntityContext(EntityContext c) {
        // Do nothing
    }

    /**
     *{@inheritDoc}
     *
     */
    public final void unsetEntityContext() {
        // Do nothing
    }

    /**
     *{@inheritDoc}
     *
     */
    public final void ejbRemove() {
        // Do nothing
    }

    /**
     *{@inheritDoc}
     *
     */
    public final void ejbActivate() {
        // Do nothing
    }

    /**
     *{@inheritDoc}
     *
     */
    public final void ejbPassivate() {
        // Do nothing
    }

    /**
     *{@inheritDoc}
     *
     */
    public final void ejbLoad() {
        // Do nothing
    }

    /**
     *{@inheritDoc}
     *
     */
    public final void ejbStore() {
        // Do nothing
    }

    /**
     * <p>
     * Gets the id of the record.
     * </p>
     *
     * @return the id of the record.
     */
    public abstract Long getId();

    /**
     * Set the id of the record.
     *
     * @param id
     *            the id of the record.
     */
    public abstract void setId(Long id);

    /**
     * <p>
     * Get a new primary key for the record.
     * </p>
     *
     * @return a new primary key.
     * @throws CreateException
     *             exception occurs on creating.
     */
    private long getNewPrimaryKey() throws CreateException {
        try {
            // Each call looks up the generator home in the component environment, creates a
            // generator bean and takes one id from it, so every new record costs one lookup.
            return ((LocalIdGenHome) new InitialContext()
                    .lookup("java:comp/env/ejb/IdGenEJB")).create().nextId();
        } catch (NamingException ne) {
            // Naming, generator and SQL failures all become CreateException, the only checked
            // exception the ejbCreate methods declare, so callers handle a single failure type.
            throw new CreateException("" + ne);
        } catch (IdGenException ige) {
            throw new CreateException("" + ige);
        } catch (SQLException sqle) {
            throw new CreateException("" + sqle);
        }
    }

    /**
     * <p>
     * Set a new primary key for the record.
     * </p>
     *
     * @throws CreateException
     *             exception occurs on creating.
     */
    final void setPrimaryKey() throws CreateException {
        // Used by every bean whose key is not given by the caller; status records pass their own
        // id to the overload below instead.
        setPrimaryKey(getNewPrimaryKey());
    }

    /**
     * <p>
     * Set the primary key for the record.
     * </p>
     *
     * @param id
     *            the primary key of the record.
     */
    final void setPrimaryKey(long id) {
        // Boxes the value for the abstract setId, so the id field is never null after this call.
        setId(new Long(id));
    }
}
