// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
