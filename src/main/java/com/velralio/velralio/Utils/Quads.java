/*
 * Generic serializable holder of four public values, also readable through getters.
 */
package com.velralio.velralio.Utils;

import java.io.Serializable;

public class Quads<T, U, V, G> implements Serializable {

    public T first;
    public U second;
    public V third;
    public G four;

    /**
     * Equality looks only at the second value, so Quads that differ in every other field are still
     * equal; a null second throws NullPointerException.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Quads)) return false;
        return this.second.equals(((Quads<?, ?, ?, ?>) other).second);
    }

    public Quads(T first, U second, V third, G four) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.four = four;
    }

    public T getFirst() {
        return this.first;
    }

    public G getFour() {
        return this.four;
    }

    public U getSecond() {
        return this.second;
    }

    public V getThird() {
        return this.third;
    }
}
