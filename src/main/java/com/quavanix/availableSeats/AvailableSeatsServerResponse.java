/*
 * Holds the result of one seat check for the checkAvailableSeats operation: whether booking may
 * proceed, a warning or error text, and a formatted confirmation string. The getter and setter
 * pairs expose each field as a bean property.
 */
package com.quavanix.availableSeats;

/**
 * This class creates instances of a seat availability response to be sent back to a consuming client.
 * 
 */
public class AvailableSeatsServerResponse {
	private boolean clearToBookStatus;
	private String warning;
	private String confirmationCode;

	/**
	 * On the failure path the service passes false, the error message and an empty confirmation
	 * code.
	 */
	public AvailableSeatsServerResponse(boolean clearToBookStatus,
			String warning, String confirmationCode) {
		super();
		this.clearToBookStatus = clearToBookStatus;
		this.warning = warning;
		this.confirmationCode = confirmationCode;
	}

	public boolean isClearToBookStatus() {
		return clearToBookStatus;
	}

	public void setClearToBookStatus(boolean clearToBookStatus) {
		this.clearToBookStatus = clearToBookStatus;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getConfirmationCode() {
		return confirmationCode;
	}

	public void setConfirmationCode(String confirmationCode) {
		this.confirmationCode = confirmationCode;
	}

}
