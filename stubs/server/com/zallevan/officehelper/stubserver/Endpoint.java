package com.zallevan.officehelper.stubserver;

/**
 * One path of the office server replacement. The returned object is written as JSON with
 * Jackson; a {@link Reply.Raw} is written as it is.
 */
public interface Endpoint {
	Object handle(Req req) throws Exception;
}
