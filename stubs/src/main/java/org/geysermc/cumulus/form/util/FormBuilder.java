// Stand-in for the Cumulus forms API (stubs/, never in the plug-in jar): only the members that are called.
package org.geysermc.cumulus.form.util;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.Form;

public interface FormBuilder<B extends FormBuilder<B, F, R>, F extends Form, R> {
    B title(String title);

    B validResultHandler(Consumer<R> handler);

    B validResultHandler(BiConsumer<F, R> handler);

    F build();
}
