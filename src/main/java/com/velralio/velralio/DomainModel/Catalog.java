/*
 * Serializable record with nullable fields; CatalogGroup orders catalogs by the name field.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class Catalog implements Serializable {
    public Integer id;
    public String name;
    public String slug;
    public String img;
    public Integer wcount;
    public String color;
}
