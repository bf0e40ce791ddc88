// Stand-in for the Cumulus forms API (stubs/, never in the plug-in jar): only the members that are called.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;

/**
 * Stands in for a Cumulus custom form. The builder records each component, and answer() plays back
 * a player's reply. It checks each dropdown index and slider value against its range, then calls
 * the valid result handler. The real library has no such method, because its responses come from
 * the client.
 */
public final class CustomForm implements Form {
    private record Component(String type, String text, List<String> options, float min, float max) {}

    private final String title;
    private final List<Component> components;
    private final BiConsumer<CustomForm, CustomFormResponse> validResultHandler;

    private CustomForm(Builder builder) {
        this.title = builder.title;
        this.components = List.copyOf(builder.components);
        this.validResultHandler = builder.validResultHandler;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String title() {
        return title;
    }

    /**
     * The player's answer, one value a component in order, labels skipped. A dropdown index or a
     * slider value out of range makes the response invalid, and the valid result handler is not
     * called. Returns whether it was valid.
     */
    public boolean answer(List<String> answers) {
        List<String> values = new ArrayList<>();
        Iterator<String> given = answers.iterator();
        for (Component component : components) {
            if (component.type().equals("label")) {
                values.add(null);
                continue;
            }
            String value = given.hasNext() ? given.next() : "";
            try {
                float number = component.type().equals("input") ? 0 : Float.parseFloat(value);
                if (number < component.min() || number > component.max()) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
            values.add(value);
        }
        if (validResultHandler != null) {
            validResultHandler.accept(this, new CustomFormResponse(values));
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (Component component : components) {
            text.append("\n  ").append(component.type()).append(": ").append(component.text());
            if (component.options() != null) {
                for (int i = 0; i < component.options().size(); i++) {
                    text.append("\n    ").append(i).append(") ").append(component.options().get(i));
                }
            } else if (component.type().equals("slider")) {
                text.append(" (").append((int) component.min()).append("-").append((int) component.max()).append(")");
            }
        }
        return text.toString();
    }

    public static final class Builder implements FormBuilder<Builder, CustomForm, CustomFormResponse> {
        private String title = "";
        private final List<Component> components = new ArrayList<>();
        private BiConsumer<CustomForm, CustomFormResponse> validResultHandler;

        @Override
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder dropdown(String text, List<String> options) {
            components.add(new Component("dropdown", text, List.copyOf(options), 0, options.size() - 1));
            return this;
        }

        public Builder slider(String text, float min, float max) {
            components.add(new Component("slider", text, null, min, max));
            return this;
        }

        public Builder label(String text) {
            components.add(new Component("label", text, null, 0, 0));
            return this;
        }

        public Builder input(String text, String placeholder) {
            // The placeholder is folded into the label text here, unlike Cumulus, which keeps the
            // placeholder as a separate field of the input.
            components.add(new Component("input", text + " [" + placeholder + "]", null, 0, 0));
            return this;
        }

        @Override
        public Builder validResultHandler(Consumer<CustomFormResponse> handler) {
            return validResultHandler((form, response) -> handler.accept(response));
        }

        @Override
        public Builder validResultHandler(BiConsumer<CustomForm, CustomFormResponse> handler) {
            this.validResultHandler = handler;
            return this;
        }

        @Override
        public CustomForm build() {
            return new CustomForm(this);
        }
    }
}
