package com.obravex.uiskeleton.baseui;

/**
 * Pages implement this interface to provide their page name.
 */
public interface NamedPage {

    /**
     * Returns the name of the page.
     * @return the name of the page
     */
    String getPageName();

}
