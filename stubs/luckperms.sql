-- Stand-in for LuckPerms' MySQL tables (stubs/): only the columns that the currentgroup queries read.
CREATE TABLE IF NOT EXISTS luckperms_players (
    uuid VARCHAR(36) NOT NULL PRIMARY KEY,
    username VARCHAR(16) NOT NULL
);
CREATE TABLE IF NOT EXISTS luckperms_user_permissions (
    uuid VARCHAR(36) NOT NULL,
    permission VARCHAR(200) NOT NULL,
    expiry BIGINT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS luckperms_group_permissions (
    name VARCHAR(36) NOT NULL,
    permission VARCHAR(200) NOT NULL
);
