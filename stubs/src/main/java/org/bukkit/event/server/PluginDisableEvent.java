// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
// Only a type here: IF's listener has a handler for it, which the host never calls.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class PluginDisableEvent extends Event {
}
