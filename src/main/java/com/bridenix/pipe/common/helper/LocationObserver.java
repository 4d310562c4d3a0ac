/*
 * Relays each city from a ZSLChangeLocationObservable to its LocationListener. It registers in its
 * constructor, so the observable keeps it reachable.
 */
package com.bridenix.pipe.common.helper;

import java.util.Observable;
import java.util.Observer;

public class LocationObserver implements Observer {
    private LocationListener listener;

    public interface LocationListener {
        void onCityChanged(String city);
    }

    public LocationObserver(ZSLChangeLocationObservable observable, LocationListener listener) {
        this.listener = listener;
        observable.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object city) {
        // The argument is the string given to setCity; any other type throws ClassCastException.
        listener.onCityChanged((String) city);
    }
}
