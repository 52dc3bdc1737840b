/*
 * Runs end-to-end checks of the seat-availability service against the live database that
 * ConnectionFactory reaches. start seeds two flight rows once before any test and then publishes
 * the server, so the tests can rely on the TEST1 and TEST2 rows. Some tests speak SOAP over HTTP
 * to the published endpoint through send and check. The others call AvailableSeats directly and
 * inspect its response object or exception. The last test briefly breaks the table to drive the
 * failure path.
 */
package com.quavanix.availableSeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DateFormat;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quavanix.availableSeats.AvailableSeatsServer.AvailableSeats;
import com.quavanix.availableSeats.AvailableSeatsServer.AvailableSeats.MissingArgumentException;

/**
 * Tests the service as started from the shipped settings, against the database that db/setup.sh
 * prepares.
 * 
 */
public class AvailableSeatsServerTest {
	private static final String URL = "http://localhost:8085/availableseats";
	private static final String FAILURE = "Failed to check available seats. Please verify the database connection details in the AvailableSeats service.";

	@BeforeClass
	public static void start() throws Exception {
		// REPLACE overwrites any earlier row with the same key, so repeated runs reset the seat
		// counts instead of failing or duplicating rows.
		try (Connection connection = ConnectionFactory.getConnection();
				PreparedStatement insert = connection.prepareStatement("REPLACE INTO flight_seats VALUES (?, ?, ?)")) {
			insert.setString(1, "TEST1");
			insert.setString(2, "7");
			insert.setInt(3, 2);
			insert.executeUpdate();
			// The week parameter keeps its earlier value of 7, so this stores TEST2 in week 7 with
			// 0 seats left.
			insert.setString(1, "TEST2");
			insert.setInt(3, 0);
			insert.executeUpdate();
		}
		// Published once: a second publish on the same port fails.
		new AvailableSeatsServer().instanceMain(new String[0]);
	}

	private static String send(HttpRequest.Builder request) throws Exception {
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * The arguments are raw XML fragments spliced into the body unescaped, which lets a test leave
	 * an element out entirely.
	 */
	private static String check(String arguments) throws Exception {
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:app=\"http://app.availableseats.quavanix.com/\">"
				+ "<soapenv:Body><app:checkAvailableSeats>" + arguments + "</app:checkAvailableSeats></soapenv:Body></soapenv:Envelope>";
		return send(HttpRequest.newBuilder(URI.create(URL)).header("Content-Type", "text/xml; charset=utf-8")
				.header("SOAPAction", "\"checkseats\"").POST(HttpRequest.BodyPublishers.ofString(envelope)));
	}

	@Test
	public void startPublishesWsdl() throws Exception {
		assertTrue(send(HttpRequest.newBuilder(URI.create(URL + "?wsdl"))).contains("checkAvailableSeats"));
	}

	@Test
	public void soapRequestIsAnsweredFromDatabase() throws Exception {
		assertTrue(check("<flightNumber>TEST1</flightNumber><weekNumber>7</weekNumber>")
				.contains("<clearToBookStatus>true</clearToBookStatus>"));
		// send returns the body whatever the HTTP status, so a SOAP fault can be matched as text.
		assertTrue(check("<flightNumber>TEST1</flightNumber>").contains("MissingArgumentFault"));
	}

	@Test
	public void checkFollowsSeatsLeft() throws Exception {
		AvailableSeatsServerResponse seats = new AvailableSeats().checkAvailableSeats("TEST1", "7");
		assertTrue(seats.isClearToBookStatus());
		assertNull(seats.getWarning());
		// parse throws ParseException unless the code is a medium date-time in the default locale,
		// which is the actual assertion here.
		DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).parse(seats.getConfirmationCode());

		AvailableSeatsServerResponse none = new AvailableSeats().checkAvailableSeats("TEST2", "7");
		assertFalse(none.isClearToBookStatus());
		assertEquals("No seats left on flight TEST2 in week 7", none.getWarning());
		// start seeds no week 8 row for TEST1, which gives the unknown-flight case.
		AvailableSeatsServerResponse unknown = new AvailableSeats().checkAvailableSeats("TEST1", "8");
		assertFalse(unknown.isClearToBookStatus());
		assertEquals("No flight TEST1 in week 8", unknown.getWarning());
	}

	@Test
	public void missingArgumentsAreReportedFlightNumberFirst() throws Exception {
		// Each row holds the flight, the week and the argument name expected in the message; with
		// both null, flightNumber must be named.
		String[][] calls = { { null, null, "flightNumber" }, { "TEST1", null, "weekNumber" } };
		for (String[] call : calls) {
			try {
				new AvailableSeats().checkAvailableSeats(call[0], call[1]);
				fail("no MissingArgumentException");
			} catch (MissingArgumentException e) {
				assertEquals("Missing the following argument: " + call[2], e.getMessage());
			}
		}
	}

	@Test
	public void refusedCallGivesFailureResponse() throws Exception {
		try (Connection connection = ConnectionFactory.getConnection()) {
			// Renaming the table makes the lookup fail without touching the connection settings;
			// finally restores it because JUnit 4 fixes no test order.
			connection.createStatement().execute("RENAME TABLE flight_seats TO flight_seats_away");
			try {
				AvailableSeatsServerResponse failed = new AvailableSeats().checkAvailableSeats("TEST1", "7");
				assertFalse(failed.isClearToBookStatus());
				assertEquals(FAILURE, failed.getWarning());
				assertEquals("", failed.getConfirmationCode());
			} finally {
				connection.createStatement().execute("RENAME TABLE flight_seats_away TO flight_seats");
			}
		}
	}
}
