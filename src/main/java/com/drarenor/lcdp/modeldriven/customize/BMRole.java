package com.drarenor.lcdp.modeldriven.customize;

/**
 * Role of this module in a BM deployment (property lcdp.bm.role).
 */
public enum BMRole {

    bm("bm"),

    bmd("bmd"),

    mix("mix");

    private final String role;

    BMRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
