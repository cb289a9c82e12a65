/*
 * Builds one menu page from a parsed property-list dictionary: the "elements" array becomes
 * ScreenElements in order, and "background" is kept per page. The login and app-type keys go into
 * static fields that each later-parsed Screen either overwrites or leaves as they are. Their
 * values therefore come from the last parsed page that carried them, and they stay null, or empty
 * for incorrectText, until such a page is parsed. FileHandler.getScreen feeds this constructor.
 */
package com.quamelia.entity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu page, parsed from an XML property list of this form:
 * a root dict whose "elements" array holds one dict per item, keyed "title", "type" ("url" or
 * "landing"), "typeExtra" (the URL, or the landing page's file name), "protected" (boolean) and
 * "customProperty"; and the root keys "loginUrl", "incorrectText", "loginPage", "appType" (given by
 * home.plist) and "background" (a landing page's background file).
 * The home.plist keys are kept statically; a page that lacks them leaves them as they are.
 */
public class Screen {
    /**
     * Shared by all instances; null until a page containing the key is parsed.
     */
    private static String loginUrl;
    /**
     * Starts empty rather than null, unlike the other static keys.
     */
    private static String incorrectText = "";
    private static String loginPage;
    private static String appType;

    private final List<ScreenElement> screenElements = new ArrayList<>();
    private final String background;

    public Screen(NSDictionary root) {
        // A missing "elements" key leaves the list empty; a value that isn't an array throws
        // ClassCastException, which FileHandler.getScreen catches.
        NSArray elements = (NSArray) root.objectForKey("elements");
        if (elements != null) {
            for (NSObject element : elements.getArray()) {
                // Each entry must be a dict, or the cast throws.
                screenElements.add(new ScreenElement((NSDictionary) element));
            }
        }
        // Null when the page names no background.
        background = getString(root, "background");
        // Uses containsKey rather than a null result, so a page without the key keeps the earlier
        // value.
        if (root.containsKey("loginUrl")) {
            loginUrl = getString(root, "loginUrl");
        }
        if (root.containsKey("incorrectText")) {
            incorrectText = getString(root, "incorrectText");
        }
        if (root.containsKey("loginPage")) {
            loginPage = getString(root, "loginPage");
        }
        if (root.containsKey("appType")) {
            appType = getString(root, "appType");
        }
    }

    /**
     * Package-private so ScreenElement can share it; an NSString gives its text, and numbers and
     * booleans give their string form.
     */
    static String getString(NSDictionary dict, String key) {
        NSObject value = dict.objectForKey(key);
        return value == null ? null : value.toString();
    }

    public List<ScreenElement> getScreenElements() {
        // Returns the list itself, not a copy; ScreenAdapter shows it directly.
        return screenElements;
    }

    public String getBackground() {
        return background;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static String getIncorrectText() {
        return incorrectText;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static String getAppType() {
        return appType;
    }
}
