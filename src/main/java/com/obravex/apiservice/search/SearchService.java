/*
 * Requests a default search keyword and delivers it as a string through SearchCallback.
 */
package com.obravex.apiservice.search;

public interface SearchService {

    interface SearchCallback {
        void getDefaultKeyWord(String msg);
    }

    void getDefaultKeyWord(boolean loadDefaultKeyWord, SearchCallback callback);

}
