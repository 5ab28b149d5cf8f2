/*
 * Serializable detail record for one fon, nesting its User author, Catalog, FonStat counts, a Fon
 * list in similar and a User list in favorites, besides tags, sizes, image links, Boolean flags
 * and a publish date.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

public class FonFull implements Serializable
{
    public Integer id;
    public User created_by;
    public Catalog catalog;
    public String slug;
    public String url;
    public FonStat fon_stat;
    public List<Color> colors;
    public String nsize;
    public String hsize;
    public String img_big;
    public String img_or;
    public Boolean in_favorite;
    public List<Fon> similar;
    public List<User> favorites;
    public List<Tag> tags;
    public Boolean block_comments;
    public Boolean block_anonymous;
    public Date published_on;

    public Integer width;
    public Integer height;
}
