// Stand-in for the Cumulus forms API (stubs/, never in the plug-in jar): only the members that are called.
package org.geysermc.cumulus.form;

public interface Form {
    String title();
}
