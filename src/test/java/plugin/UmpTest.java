/*
 * Drives the ump consent plug-in from Lua and records each event its listener receives as
 * provider:response. load() resets the events table, builds the options, runs ump.load and returns
 * the events joined by spaces, so an empty string means no event arrived.
 */
package plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UmpTest extends LuaHost {
    private String load(String options) {
        lua("ump = require 'plugin.ump'; events = {}; "
                + "ump.load({" + options + ", listener = function(e) events[#events + 1] = e.provider .. ':' .. e.response end})");
        return lua("return table.concat(events, ' ')");
    }

    /**
     * Test mode with a test device, the combination the cases below expect to behave as inside the
     * EEA.
     */
    private static final String EEA = "testMode = true, testDevice = 'HASH'";

    @Test
    public void loadShowsTheFormInTheEea() {
        assertEquals("ump:FormShown", load(EEA));
    }

    @Test
    public void loadReportsConsentAndMissingForm() {
        assertEquals("ump:ConsentRequired", load(EEA + ", onlyCheck = true"));
        assertEquals("ump:ConsentNotRequired", load("onlyCheck = true"));
        // Without test mode and without onlyCheck, the expected outcome is FailNoForm.
        assertEquals("ump:FailNoForm", load("underAge = false"));
    }

    @Test
    public void onlyLoadWaitsForShowForm() {
        // With onlyLoad, nothing is expected to be reported until showForm is called.
        assertEquals("", load(EEA + ", onlyLoad = true"));
        lua("ump.showForm()");
        assertEquals("ump:FormShown", lua("return table.concat(events, ' ')"));
    }

    @Test
    public void resetAsksForConsentAgain() {
        load(EEA);
        // Once the form has been shown, consent is no longer required, and reset() is expected to
        // make it required again.
        assertEquals("ump:ConsentNotRequired", load(EEA + ", onlyCheck = true"));
        lua("ump.reset()");
        assertEquals("ump:ConsentRequired", load(EEA + ", onlyCheck = true"));
    }
}
