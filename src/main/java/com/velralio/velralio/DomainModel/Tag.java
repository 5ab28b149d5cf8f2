/*
 * Serializable record with a nullable id, slug and name.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class Tag implements Serializable {
    public Integer id;
    public String slug;
    public String name;
}
