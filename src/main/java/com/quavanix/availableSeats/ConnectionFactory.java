package com.quavanix.availableSeats;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * This class opens connections to the AvailableSeats database, as set by dbUrl, dbUser and
 * dbPassword in availableSeats.properties.
 * 
 */
public class ConnectionFactory {

	/**
	 * Opens a new connection; any failure is thrown to the caller.
	 */
	public static Connection getConnection() throws Exception {
		Properties prop = new Properties();
		// The file is looked up relative to the working directory.
		try (FileInputStream in = new FileInputStream("availableSeats.properties")) {
			prop.load(in);
		}
		return DriverManager.getConnection(prop.getProperty("dbUrl"),
				prop.getProperty("dbUser"), prop.getProperty("dbPassword"));
	}
}
