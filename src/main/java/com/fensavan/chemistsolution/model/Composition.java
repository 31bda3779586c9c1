/*
 * Holds a composition's name, uses and side effects as three strings, set by the constructor and
 * read through getters, with no setters.
 */
package com.fensavan.chemistsolution.model;

public class Composition {

    String name, uses, sideEffects;

    public Composition(String name, String uses, String sideEffects) {
        this.name = name;
        this.uses = uses;
        this.sideEffects = sideEffects;
    }

    public String getName() {
        return name;
    }

    public String getUses() {
        return uses;
    }

    public String getSideEffects() {
        return sideEffects;
    }
}
