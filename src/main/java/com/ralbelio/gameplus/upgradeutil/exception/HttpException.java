/*
 * Carries a numeric code with the failure: the status from an answer, or 0 from the wrapping
 * constructor when the cause was an exception such as an IOException.
 */
package com.ralbelio.gameplus.upgradeutil.exception;

/**
 * A failed request: the HTTP status code when the server answered, 0 when it could not be
 * reached.
 */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/**
	 * The message is the cause's own, which may be null.
	 */
	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
