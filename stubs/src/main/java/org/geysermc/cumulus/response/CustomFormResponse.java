// Stand-in for the Cumulus forms API (stubs/, never in the plug-in jar): only the members that are called.
package org.geysermc.cumulus.response;

import java.util.List;

/** The answers, one a component of the form in its order (null for a label). */
public class CustomFormResponse {
    private final List<String> values;

    public CustomFormResponse(List<String> values) {
        this.values = values;
    }

    public int asDropdown(int index) {
        return Integer.parseInt(values.get(index));
    }

    public float asSlider(int index) {
        return Float.parseFloat(values.get(index));
    }

    public String asInput(int index) {
        return values.get(index);
    }
}
