package com.galvonor.util.idgenerator.bean;

/**
 * Stand-in for the maker's id generator exception, which no registry serves.
 */
public class IdGenException extends Exception {

    public IdGenException(String message) {
        super(message);
    }
}
