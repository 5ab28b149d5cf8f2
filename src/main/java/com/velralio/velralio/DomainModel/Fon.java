/*
 * Serializable record with id, nsize, img and color, all nullable.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class Fon implements Serializable {
    public Integer id;
    public String nsize;
    public String img;
    public String color;
}
