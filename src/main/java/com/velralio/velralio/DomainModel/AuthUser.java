/*
 * Plain Serializable holder for a login, session_key, avatar, Integer id and error text.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class AuthUser implements Serializable {
    public String login;
    public String error;
    public String session_key;
    public String avatar;
    public Integer id;

}
