/*
 * Checked exception that carries a short error code; getMessage looks the code up in a static
 * table that is filled once when the class loads.
 */
package com.dortara.stb.dbutil;

import java.util.HashMap;
import java.util.Map;

public class DatabaseException extends Exception {
	private static final long serialVersionUID = 5454747036962062621L;
	
	public final static short ERROR_DATABASE_CREATE = 1;
	public final static short CODE_ERROR_QUERY_MAX_ID = 11;
	private static Map<Short, String> errors = new HashMap<Short, String>();

	static {
		errors.put(ERROR_DATABASE_CREATE, "Failure to create table!");
		errors.put(CODE_ERROR_QUERY_MAX_ID, "Error occured when try to query max id from tab_object!");
	}

	private short errorCode;

	public DatabaseException(short errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	/**
	 * A code that is not in the table gives a null message.
	 */
	public String getMessage() {
		return errors.get(errorCode);
	}

}
