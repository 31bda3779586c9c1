// Stand-in for the Crashlytics Answers SDK's CustomEvent, which no registry serves: a named event
// with string attributes, kept by the Answers stand-in and sent nowhere.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named event with attributes in the order they were put. */
public class CustomEvent {

    private final String mName;
    private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();

    public CustomEvent(String eventName) {
        mName = eventName;
    }

    /** Sets an attribute (a later put with the same key replaces it); returns this event. */
    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent{name=" + mName + ", attributes=" + mAttributes + "}";
    }
}
