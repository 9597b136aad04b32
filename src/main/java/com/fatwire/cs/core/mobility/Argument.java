package com.fatwire.cs.core.mobility;

import java.io.Serializable;

/**
 * One argument of a custom device group filter: the device property it tests, the value to
 * compare with, the comparison operator and the data type the comparison uses.
 */
public class Argument implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String operator;
	private String datatype;

	public Argument(String name, String value, String operator, String datatype) {
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.datatype = datatype;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getOperator() {
		return operator;
	}

	public String getDatatype() {
		return datatype;
	}
}
