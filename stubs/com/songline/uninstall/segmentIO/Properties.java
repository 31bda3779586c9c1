// Stand-in for the uninstall tracker's event Properties (com.songline.uninstall.segmentIO), which
// no registry serves: a plain map of an event's properties, kept by the UninstallAnalytics
// stand-in and sent nowhere.
package com.songline.uninstall.segmentIO;

import java.util.LinkedHashMap;

/** An event's properties, in the order they were put (Map.put is how the app fills it). */
public class Properties extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public Properties() {
        super();
    }
}
