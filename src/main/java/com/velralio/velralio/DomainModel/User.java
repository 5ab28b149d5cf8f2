/*
 * Serializable user record with a nullable id, username and avatar.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class User implements Serializable {
    public Integer id;
    public String username;
    public String avatar;
}
