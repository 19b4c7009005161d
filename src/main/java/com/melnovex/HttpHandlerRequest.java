package com.melnovex;

/**
 * Receives the outcome of an HttpThreadedRequest: the body as text on success, and the two values
 * the request was started with.
 */
public interface HttpHandlerRequest {
	/**
	 * text is empty when success is false. value1 and value2 are the request's opcode and rights.
	 */
	public void HttpHandleResponse(boolean success, String text, long value1, long value2);
}
