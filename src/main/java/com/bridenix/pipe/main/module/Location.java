/*
 * Root of the parsed location file: a list of Province entries, each holding its cities.
 */
package com.bridenix.pipe.main.module;

import java.util.List;

/**
 * assets/location.json: the provinces and cities the shop serves.
 */
public class Location {
    private List<Province> province;

    public List<Province> getProvince() {
        return province;
    }
}
