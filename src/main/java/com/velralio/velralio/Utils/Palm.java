package com.velralio.velralio.Utils;

import java.io.Serializable;

/**
 * One grid entry: first is the view type, the rest are a wallpaper's Quads fields shifted one slot
 * right (second id, third image url, four colour, five size label). Ad rows carry no id.
 */
public class Palm implements Serializable {

    public Integer first;
    public Integer second;
    public String third;
    public String four;
    public String five;

    public Palm(Integer first, Integer second, String third, String four, String five) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.four = four;
        this.five = five;
    }

    /**
     * Like Quads, equality depends only on the wallpaper id, so a wallpaper is found again whatever
     * its type. Entries without an id equal only themselves.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Palm) || this.second == null) return false;
        return this.second.equals(((Palm) other).second);
    }

    @Override
    public int hashCode() {
        return this.second == null ? System.identityHashCode(this) : this.second.hashCode();
    }
}
