// Stand-in for the uninstall tracker's user Traits (com.songline.uninstall.segmentIO), which no
// registry serves: a map of facts about the user with fluent put* methods, kept by the
// UninstallAnalytics stand-in and sent nowhere.
package com.songline.uninstall.segmentIO;

import java.util.LinkedHashMap;

/** Facts about the user; each put* method returns this so calls can be chained. */
public class Traits extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** Key that putEmail writes. */
    public static final String KEY_EMAIL = "email";
    /** Key that putUsername writes. */
    public static final String KEY_USERNAME = "username";

    public Traits() {
        super();
    }

    public Traits putEmail(String email) {
        put(KEY_EMAIL, email);
        return this;
    }

    public Traits putUsername(String username) {
        put(KEY_USERNAME, username);
        return this;
    }
}
