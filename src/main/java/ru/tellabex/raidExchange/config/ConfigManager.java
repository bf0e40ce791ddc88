/*
 * Loads the plugin's settings from config.yml in the plugin data folder into a Settings object.
 * This happens once at construction, and later callers can reload it with loadSettingsConfig.
 */
package ru.tellabex.raidExchange.config;

import de.exlll.configlib.ConfigLib;
import de.exlll.configlib.NameFormatters;
import de.exlll.configlib.YamlConfigurationProperties;
import de.exlll.configlib.YamlConfigurations;

import java.io.File;

import ru.tellabex.raidExchange.RaidExchange;

public class ConfigManager {

    private final RaidExchange plugin;

    private Settings settings;

    public ConfigManager(RaidExchange plugin) {
        this.plugin = plugin;

        loadSettingsConfig();
    }

    public void loadSettingsConfig() {
        File file = new File(plugin.getDataFolder(), "config.yml");
        // ConfigLib's update reads the file, fills in defaults for missing keys and writes the
        // result back, creating the file if it does not exist.
        settings = YamlConfigurations.update(
                file.toPath(),
                Settings.class,
                getSettingsConfigProperties()
        );
    }

    public YamlConfigurationProperties getSettingsConfigProperties() {
        // Keys are written in lower underscore form, so the field clusterId becomes cluster_id in
        // YAML.
        return ConfigLib.BUKKIT_DEFAULT_PROPERTIES.toBuilder()
                .setNameFormatter(NameFormatters.LOWER_UNDERSCORE)
                .build();
    }

    public Settings getSettings() {
        return settings;
    }
}
