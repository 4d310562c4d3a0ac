/*
 * setCity marks the state changed and notifies at once, so every call, same city or not, reaches
 * all observers with the city string.
 */
package com.bridenix.pipe.common.helper;

import java.io.Serializable;
import java.util.Observable;

/**
 * The city chosen or located in MainActivity; handed to the home tab in its arguments, where a
 * LocationObserver hears of every new city.
 */
public class ZSLChangeLocationObservable extends Observable implements Serializable {

    public void setCity(String city) {
        setChanged();
        notifyObservers(city);
    }
}
