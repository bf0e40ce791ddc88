/*
 * Wraps a HikariCP pool for one MariaDB database built from host, port, name and credentials;
 * connect borrows a pooled connection and close shuts the whole pool.
 */
package ru.tellabex.raidExchange.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import ru.tellabex.raidExchange.config.Settings;

/**
 * A pool of connections to one MariaDB/MySQL database, such as a LuckPerms one.
 */
public class SqlDatabase implements Database {

    private final HikariDataSource dataSource;

    public SqlDatabase(Settings.SqlSettings settings) {
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.mariadb.jdbc.Driver");
        config.setJdbcUrl("jdbc:mariadb://" + settings.host() + ":" + settings.port() + "/" + settings.database());
        config.setUsername(settings.user());
        config.setPassword(settings.password());
        // The pool name carries the database name, e.g. RaidExchange-test.
        config.setPoolName("RaidExchange-" + settings.database());
        dataSource = new HikariDataSource(config);
    }

    @Override
    public Connection connect() throws SQLException {
        // Callers must close the returned connection to give it back to the pool.
        return dataSource.getConnection();
    }

    @Override
    public void close() {
        // After this, getConnection throws; FormTest relies on that to make a price lookup fail.
        dataSource.close();
    }

}
