/*
 * Base type for serializable device readings, each offering a text form, raw bytes and a
 * timestamp.
 */
package com.lanmedex.bugmanager.model;

import java.io.Serializable;
import java.util.Date;

public abstract class Record implements Serializable {

    private static final long serialVersionUID = -7275790092579148883L;

    public abstract String asString();

    public abstract byte[] asBytes();

    public abstract Date getDate();

}
