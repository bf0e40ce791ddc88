// Stand-in for the Floodgate API (stubs/, never in the plug-in jar): only the members that are called.
package org.geysermc.floodgate.api.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.util.FormBuilder;

public final class FloodgatePlayer {
    /** The form each player has open, until the host answers it. */
    public static final Map<UUID, CustomForm> OPEN_FORMS = new ConcurrentHashMap<>();

    private final UUID javaUniqueId;

    public FloodgatePlayer(UUID javaUniqueId) {
        this.javaUniqueId = javaUniqueId;
    }

    public boolean sendForm(Form form) {
        OPEN_FORMS.put(javaUniqueId, (CustomForm) form);
        System.out.println(Bukkit.getPlayer(javaUniqueId).getName() + " form: " + form);
        return true;
    }

    public boolean sendForm(FormBuilder<?, ?, ?> formBuilder) {
        return sendForm(formBuilder.build());
    }
}
