/*
 * Publishes a SOAP web service that answers seat-availability queries for a flight and week by
 * calling a database stored procedure. Startup reads host and port from a properties file, falling
 * back to the local host name and port 8085. It then publishes an AvailableSeats instance at
 * host:port/availableseats. Each request checks both arguments and calls doSeatCheck through a
 * connection from ConnectionFactory. The procedure's outputs are wrapped in an
 * AvailableSeatsServerResponse, and database failures become a response with clearToBookStatus
 * false rather than a fault.
 */
package com.quavanix.availableSeats;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.swing.JOptionPane;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebFault;

/**
 * This class sets up and starts up the AvailableSeats web service.
 * 
 */
public class AvailableSeatsServer {

	/**
	 * Declared in the checkAvailableSeats throws clause, but that method body never throws it,
	 * because every failure after validation is turned into a response.
	 */
	public static class CheckSeatsException extends Exception {
		private static final long serialVersionUID = 1L;

	}

	/**
	 * Checks the available seats by connecting to a database and calling a
	 * stored procedure.
	 */
	@WebService(targetNamespace = "http://app.availableseats.quavanix.com/")
	@SOAPBinding(style = SOAPBinding.Style.DOCUMENT)
	public static class AvailableSeats {
		/**
		 * This class is for the MissingArgumentException for the service call.
		 */
		@WebFault(name = "MissingArgumentFault")
		public class MissingArgumentException extends Exception {

			private static final long serialVersionUID = -1728103354113602004L;

			public MissingArgumentException() {
				super("Missing required argument");
			}

			public MissingArgumentException(String missingArgName) {
				super("Missing the following argument: " + missingArgName);
			}
		}

		/**
		 * A null argument raises a MissingArgumentException fault; any exception during the
		 * database call is logged and returned as a failed response instead.
		 */
		@WebMethod(operationName = "checkAvailableSeats", action = "checkseats")
		public AvailableSeatsServerResponse checkAvailableSeats(
				@WebParam(name = "flightNumber") String flightNumber,
				@WebParam(name = "weekNumber") String weekNumber)
				throws CheckSeatsException, MissingArgumentException {

			// Only the first null argument is reported, so if both are null the message names
			// flightNumber; an empty string is not treated as missing.
			String errorMsg = "";
			if (flightNumber == null) {
				errorMsg = "flightNumber";
			} else if (weekNumber == null) {
				errorMsg = "weekNumber";
			}

			if (!errorMsg.isEmpty()) {
				throw new MissingArgumentException(errorMsg);
			}

			Connection connection = null;
			try {
				System.out.println("REQUEST: [flightNumber: '" + flightNumber
						+ "', weekNumber: '" + weekNumber + "']");
				connection = ConnectionFactory.getConnection();

				// The five placeholders map to the named parameters below: two inputs and three
				// outputs. The outputs must be registered before execute so they can be read
				// afterwards.
				CallableStatement statement = connection
						.prepareCall("{call doSeatCheck(?,?,?,?,?)}");

				statement.setString("flightNumber", flightNumber);
				statement.setString("weekNumber", weekNumber);
				statement.registerOutParameter("clearToBookStatus",
						Types.BOOLEAN);
				statement.registerOutParameter("confirmationCode",
						Types.TIMESTAMP);
				statement.registerOutParameter("warning", Types.VARCHAR);
				statement.execute();

				boolean clearToBookStatus = statement
						.getBoolean("clearToBookStatus");
				String warning = statement.getString("warning");
				// The timestamp is formatted in the JVM default locale with medium date and time
				// styles, so the confirmation text differs between server locales.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
				Date confirmationCode  = statement.getTimestamp(
						"confirmationCode");
				// If the procedure returns a null timestamp, getTime throws, and the catch block
				// below produces the failure response.
				String confirmation = df.format(confirmationCode.getTime());
				System.out.println("RESPONSE: [clearToBookStatus: '"
						+ clearToBookStatus + "', warning: '" + warning
						+ "', confirmationCode: '" + confirmation
						+ "']");
				return new AvailableSeatsServerResponse(
						clearToBookStatus, warning, confirmation);
			} catch (Exception e) {
				e.printStackTrace();
				String error = "Failed to check available seats. Please verify the database connection details in the AvailableSeats service.";
				System.out.println(error);
				// Failure response: not clear to book, with the error text in the warning field
				// and an empty confirmation code.
				return new AvailableSeatsServerResponse(false, error, "");
			} finally {
				// Closing in finally releases the connection on both paths; errors from close are
				// ignored so they cannot replace the returned response.
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Holds the published endpoint, or null if publishing failed or was not attempted.
	 */
	private Endpoint publishedEndpoint = null;

	private void startService(String host, int portNumber) {
		// A negative port skips publishing entirely.
		if (portNumber >= 0) {
			String endpoint = String.format("%s:%d/availableseats", host,
					portNumber);
			System.out.println(String.format("Endpoint: %s", endpoint));
			AvailableSeats service = new AvailableSeats();
			try {
				publishedEndpoint = Endpoint.publish(endpoint, service);

				URL url = new URL(host);
				InetAddress ina = InetAddress.getByName(url.getHost());
				String hostName = ina.getHostName();

				System.out.printf(
						"Listening on http://%s:%d/availableseats%n", hostName,
						portNumber);
				System.out.printf(
						"WSDL available on http://%s:%d/availableseats?wsdl%n",
						hostName, portNumber);

			} catch (Exception e) {
				e.printStackTrace();
				// Shows a modal error dialog, which needs a graphical environment.
				JOptionPane.showMessageDialog(null,
						String.format("Could not open port: %s", e.getMessage()),
						"Error", JOptionPane.ERROR_MESSAGE);
				publishedEndpoint = null;
			}
		}
	}

	public void instanceMain(String[] args) {
		String host = "";
		String port = "";

		String configFile = "availableSeats.properties";
		Properties prop = new Properties();
		// Read relative to the working directory; a missing or unreadable file leaves host and
		// port empty, so the defaults below apply.
		try (FileInputStream in = new FileInputStream(configFile)) {
			prop.load(in);
			host = prop.getProperty("host");
			port = prop.getProperty("port");
		} catch (Exception e) {
			System.out
					.println("availableSeats.properties file not found. Defaults will be used.");
		} finally {
			if (host == null || host.length() == 0) {
				try {
					host = "http://" + InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e) {
				} finally {
					if (host == null || host.length() == 0) {
						host = "http://0.0.0.0";
					}
				}
			}
			if (port == null || port.length() == 0) {
				port = "8085";
			}
		}
		System.out.println(String.format("Host: %s,  Port: %s", host, port));
		// A non-numeric port makes parseInt throw NumberFormatException, which propagates out of
		// main.
		startService(host, Integer.parseInt(port));

	}

	public static void main(String[] args) {
		new AvailableSeatsServer().instanceMain(args);
	}

}
