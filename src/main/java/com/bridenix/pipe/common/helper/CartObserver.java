/*
 * Registers itself with the given ApplicationHelper in its constructor, so that helper keeps it
 * and its listener reachable. Each notification's Boolean is unboxed for the listener. isLogin
 * reads the state from the application's shared helper, not from the helper passed in.
 */
package com.bridenix.pipe.common.helper;

import com.bridenix.pipe.common.ZSLApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its listener when the user logs in or out, so screens can redraw their prices and cart.
 */
public class CartObserver implements Observer {
    private CartChangeListener listener;

    public interface CartChangeListener {
        void onChanged(boolean isLogin);
    }

    public CartObserver(ApplicationHelper helper, CartChangeListener listener) {
        this.listener = listener;
        helper.addObserver(this);
    }

    public static boolean isLogin() {
        return ZSLApplication.getHelper().isLoggedIn();
    }

    @Override
    public void update(Observable observable, Object isLogin) {
        // Expects the Boolean that setLoggedIn sends; a null argument would fail on unboxing.
        listener.onChanged((Boolean) isLogin);
    }
}
