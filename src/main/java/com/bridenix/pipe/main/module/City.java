/*
 * A city from the location list: its name and srId. Serializable, so it can be passed in an Intent
 * or Bundle.
 */
package com.bridenix.pipe.main.module;

import java.io.Serializable;

public class City implements Serializable {
    private String name;
    // region code; members' cityCode lists these
    private int srId;

    public String getName() {
        return name;
    }

    public int getSrId() {
        return srId;
    }
}
