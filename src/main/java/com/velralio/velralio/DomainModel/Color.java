package com.velralio.velralio.DomainModel;

import java.io.Serializable;

/**
 * A palette colour. color is the hex value without "#", e.g. "ff9900".
 */
public class Color implements Serializable {
    public Integer id;
    public String name;
    public String color;

    public Color(Integer id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    /**
     * True for white and near-white colours (each of red, green and blue at least 0xF0), which
     * need a border or dark text to stay visible on a light background.
     */
    public boolean isWhite() {
        int rgb = android.graphics.Color.parseColor("#" + color);
        return android.graphics.Color.red(rgb) >= 0xF0
                && android.graphics.Color.green(rgb) >= 0xF0
                && android.graphics.Color.blue(rgb) >= 0xF0;
    }
}
