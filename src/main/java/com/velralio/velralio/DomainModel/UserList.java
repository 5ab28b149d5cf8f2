/*
 * Serializable wrapper whose results field holds a list of User records.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;
import java.util.List;

public class UserList implements Serializable {
    public List<User> results;
}
