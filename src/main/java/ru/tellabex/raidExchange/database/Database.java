/*
 * Declares how callers open and release SQL connections to a database.
 */
package ru.tellabex.raidExchange.database;

import java.sql.Connection;
import java.sql.SQLException;

public interface Database {

    Connection connect() throws SQLException;

    void close();

}
