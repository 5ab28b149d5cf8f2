/*
 * Serializable collection record: id, mark, cnt, img, name and color, all nullable public fields.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;

public class Collection implements Serializable {
    public Integer id;
    public Integer mark;
    public Integer cnt;
    public String img;
    public String name;
    public String color;
}
