// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
