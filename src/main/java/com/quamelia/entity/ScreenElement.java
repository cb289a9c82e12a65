/*
 * Holds one menu item's fields, read once from its dict; absent string keys stay null through
 * Screen.getString. Only "protected" is read as an NSNumber, so a missing key means false, and a
 * value that isn't a number makes the cast throw inside Screen's constructor.
 */
package com.quamelia.entity;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

/**
 * One menu item of a Screen, read from one dict of its elements array.
 */
public class ScreenElement {
    private final String title;
    private final String type;
    private final String typeExtra;
    private final boolean isProtected;
    private final String customProperty;

    public ScreenElement(NSDictionary element) {
        title = Screen.getString(element, "title");
        type = Screen.getString(element, "type");
        typeExtra = Screen.getString(element, "typeExtra");
        NSNumber protectedValue = (NSNumber) element.objectForKey("protected");
        // Example: <true/> gives true, and an absent key gives false.
        isProtected = protectedValue != null && protectedValue.boolValue();
        customProperty = Screen.getString(element, "customProperty");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeExtra() {
        return typeExtra;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public String getCustomProperty() {
        return customProperty;
    }
}
