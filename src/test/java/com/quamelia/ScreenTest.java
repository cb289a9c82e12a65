/*
 * Checks that Screen turns a parsed property-list dictionary into its elements and settings. The
 * parse helper wraps a bare dict in a plist document, PropertyListParser reads it, and the
 * resulting NSDictionary builds the Screen. The login and app settings are read through static
 * getters. A second dictionary without those settings shows that the first screen's values remain.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class ScreenTest {

    /**
     * Callers pass only the dict. The XML header and plist root are added here, and the text goes
     * to the parser as UTF-8 bytes. The cast holds because both callers put a dict at the root.
     */
    private static Screen parse(String dict) throws Exception {
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + dict + "</plist>";
        return new Screen((NSDictionary) PropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsItemsAndKeepsTheHomeKeysOverLandingPages() throws Exception {
        Screen home = parse("<dict><key>elements</key><array>"
                + "<dict><key>title</key><string>Locate</string><key>type</key><string>url</string>"
                + "<key>typeExtra</key><string>https://a.example/</string><key>protected</key><true/>"
                + "<key>customProperty</key><string>GPS Coordinates</string></dict>"
                + "<dict><key>title</key><string>More</string><key>type</key><string>landing</string></dict></array>"
                + "<key>loginUrl</key><string>https://a.example/login?x=1</string><key>incorrectText</key><string>Bad</string>"
                + "<key>loginPage</key><string>login=homepage</string><key>appType</key><string>private</string></dict>");
        ScreenElement locate = home.getScreenElements().get(0);
        assertEquals("Locate", locate.getTitle());
        assertEquals("https://a.example/", locate.getTypeExtra());
        assertTrue(locate.isProtected());
        assertEquals("GPS Coordinates", locate.getCustomProperty());
        ScreenElement more = home.getScreenElements().get(1);
        assertEquals("landing", more.getType());
        // An element without the protected key reads as false, and one without customProperty
        // reads as null.
        assertFalse(more.isProtected());
        assertNull(more.getCustomProperty());

        Screen landing = parse("<dict><key>background</key><string>bg.png</string></dict>");
        assertEquals("bg.png", landing.getBackground());
        // A dictionary with no elements key yields an empty list rather than null.
        assertTrue(landing.getScreenElements().isEmpty());
        // These are read after the landing screen was built from a dictionary lacking these keys.
        // So the values still come from the home dictionary: a later Screen does not clear them.
        assertEquals("https://a.example/login?x=1", Screen.getLoginUrl());
        assertEquals("Bad", Screen.getIncorrectText());
        assertEquals("login=homepage", Screen.getLoginPage());
        assertEquals("private", Screen.getAppType());
    }
}
