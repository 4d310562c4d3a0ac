/*
 * A province of the location list: its name and its City entries, as listed in the file.
 */
package com.bridenix.pipe.main.module;

import java.util.List;

public class Province {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }
}
