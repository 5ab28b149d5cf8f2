/*
 * Serializable counts of votings, comments, favorites and downloads; each Integer may be null.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class FonStat implements Serializable {
    public Integer votings;
    public Integer comments;
    public Integer favorites;
    public Integer downloads;
}
