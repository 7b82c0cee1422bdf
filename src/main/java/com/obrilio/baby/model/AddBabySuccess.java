/*
 * Carries one integer field, defaultKid, read through its getter.
 */
package com.obrilio.baby.model;

public class AddBabySuccess extends BaseModel {

    private int defaultKid;

    public int getDefaultKid() {
        return defaultKid;
    }
}
