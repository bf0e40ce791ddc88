/*
 * Default values for the plugin's YAML configuration. ConfigLib reads and writes the public
 * fields, and Lombok's @Data adds the getters other code calls, such as getCurrentGroupQuery. A
 * key missing from the file keeps the initializer shown here.
 */
package ru.tellabex.raidExchange.config;

import de.exlll.configlib.Configuration;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.bukkit.Material;

@Configuration
@Data
public class Settings {

    public String serverId = "alpha";
    public String clusterId = "anarchy";

    /**
     * Arguments follow RedisSettings order: host, port, user, password, database index, timeout,
     * client name.
     */
    public RedisSettings redis = new RedisSettings("203.0.113.1", 3307, "", "", 0,
            20000, "RaidExchange");
    public SqlSettings griefLuckPerms = new SqlSettings("203.0.113.10", 3306, "YOUR_GRIEF_DB_USER",
            "YOUR_GRIEF_DB_PASSWORD", "s90_perms");
    public SqlSettings anarchyLuckPerms = new SqlSettings("203.0.113.10", 3306, "YOUR_ANARCHY_DB_USER",
            "YOUR_ANARCHY_DB_PASSWORD", "s90_anka_luckperms");
    /**
     * Keyed by cluster name as passed to the currentgroup subcommand. Both queries strip the
     * "group." prefix from a player's non-expiring group permissions, skipping the dragon and
     * season groups. They sort by the group's highest weight.* value, with -1 when a group has
     * none, and return the top one as maingroup; the single ? is the username.
     */
    public Map<String, String> currentGroupQuery = Map.of(
            "grief",
            "select replace(luckperms_user_permissions.permission, 'group.', '') as 'maingroup' from `luckperms_user_permissions` where `uuid`=(select `uuid` from `luckperms_players` where `username`=?) and `permission` like 'group.%' and `permission`<>'group.dragon' and `permission`<>'group.season' and expiry=0 order by (select ifnull( (select replace(permission, 'weight.', '') as 'wgh' from `luckperms_group_permissions` where `name`=replace(luckperms_user_permissions.permission, 'group.', '') and `permission` like 'weight.%' order by wgh desc limit 1), -1)) desc limit 1;",
            "anarchy",
            "select replace(luckperms_user_permissions.permission, 'group.', '') as 'maingroup' from `luckperms_user_permissions` where `uuid`=(select `uuid` from `luckperms_players` where `username`=?) and `permission` like 'group.%' and `permission`<>'group.dragon' and `permission`<>'group.season' and expiry=0 order by (select ifnull( (select replace(permission, 'weight.', '') as 'wgh' from `luckperms_group_permissions` where `name`=replace(luckperms_user_permissions.permission, 'group.', '') and `permission` like 'weight.%' order by wgh desc limit 1), -1)) desc limit 1;"
    );
    /**
     * Default menu content of one category holding one item; its fields map to the Category and
     * Item records below.
     */
    public List<Category> categories = List.of(
            new Category(
                    "ranks_anarchy",
                    "Привилегии Анархии",
                    Material.EMERALD,
                    3,
                    List.of(new Item("MINER", "MINER", Material.STONE, 1, 14, 1, null, null, 0, true))
            )
    );

    /**
     * Records are stored by ConfigLib as nested YAML sections, with their components named in
     * lower underscore form like the fields.
     */
    public record Category(String name, String displayName, Material material, int slot, List<Item> items) {}
    public record Item(String name, String displayName, Material material, int count, int rubles, int priority, String group, String cluster, int groupPriority, boolean permanent) {}
    public record RedisSettings(String host, int port, String user, String password, int database, int timeout, String clientName) {}
    public record SqlSettings(String host, int port, String user, String password, String database) {}

}
