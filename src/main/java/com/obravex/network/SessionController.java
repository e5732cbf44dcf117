/*
 * Login-state contract with blocking and callback refresh; Factory creates a controller bound to a
 * Network.
 */
package com.obravex.network;

public interface SessionController {

    void login();

    void logout();

    void refresh(Callback callback);

    boolean refresh();

    boolean isLogin();

    interface Factory {
        SessionController createController(Network network);
    }

    interface Callback {
        void onResult(boolean success);
    }

}
