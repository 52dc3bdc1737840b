-- AvailableSeats database: the seats left on each flight in each week, and doSeatCheck, which
-- AvailableSeatsServer.AvailableSeats calls. Loaded again by db/setup.sh on every run.
CREATE TABLE IF NOT EXISTS flight_seats (
	flight_number VARCHAR(20) NOT NULL,
	week_number VARCHAR(20) NOT NULL,
	seats_left INT NOT NULL,
	PRIMARY KEY (flight_number, week_number)
);

DROP PROCEDURE IF EXISTS doSeatCheck;
DELIMITER //
-- Only checks, books nothing: clear to book when the flight has a seat left in that week.
CREATE PROCEDURE doSeatCheck(IN flightNumber VARCHAR(20), IN weekNumber VARCHAR(20),
		OUT clearToBookStatus BOOLEAN, OUT confirmationCode TIMESTAMP, OUT warning VARCHAR(255))
BEGIN
	DECLARE seats INT DEFAULT (SELECT seats_left FROM flight_seats
		WHERE flight_number = flightNumber AND week_number = weekNumber);
	SET confirmationCode = NOW();
	SET clearToBookStatus = COALESCE(seats > 0, FALSE);
	SET warning = CASE
		WHEN seats IS NULL THEN CONCAT('No flight ', flightNumber, ' in week ', weekNumber)
		WHEN seats < 1 THEN CONCAT('No seats left on flight ', flightNumber, ' in week ', weekNumber)
	END;
END//
DELIMITER ;
