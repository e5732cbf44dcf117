/*
 * Declares a recorder of search keys that can be read back as one string or as an array.
 */
package com.obravex.apiservice.profile;

public interface SearchKeyRecorder {

    void init();

    boolean isEmpty();

    String getRecordString();

    String[] getRecords();

    void record(String key);

    void clear();
}
