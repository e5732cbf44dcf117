// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): the actions a plugin
// takes, in the order added.
package com.alipay.mobile.h5container.api;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class H5EventFilter {
    private final LinkedHashSet<String> actions = new LinkedHashSet<>();

    public void addAction(String action) {
        if (action != null) {
            actions.add(action);
        }
    }

    public Iterator<String> actionIterator() {
        return actions.iterator();
    }

    public boolean hasAction(String action) {
        return actions.contains(action);
    }
}
