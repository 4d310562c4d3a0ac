/*
 * setChanged must come before notifyObservers, or Observable sends nothing. Every call notifies,
 * even when the value is unchanged, and passes the new Boolean as the argument.
 */
package com.bridenix.pipe.common.helper;

import java.util.Observable;

/**
 * The app's login state; its observers (CartObserver) hear of every change.
 */
public class ApplicationHelper extends Observable {
    private boolean loggedIn;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        setChanged();
        notifyObservers(loggedIn);
    }
}
