/*
 * A Serializable holder for three airline contact strings: phone, call and QQ. Its getters and
 * setters use underscore names, and it has no logic beyond toString.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

public class Airline implements Serializable
{
	/**
	 * Fixed at 1, so serialized forms stay compatible while the fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;
	String airlinePhone;
	String airlineCall;
	String airlineQq;

	public String getAirline_call()
	{
		return airlineCall;
	}

	public String getAirline_phone()
	{
		return airlinePhone;
	}

	public String getAirline_qq()
	{
		return airlineQq;
	}

	public void setAirline_call(String airlineCall)
	{
		this.airlineCall = airlineCall;
	}

	public void setAirline_phone(String airlinePhone)
	{
		this.airlinePhone = airlinePhone;
	}

	public void setAirline_qq(String airlineQq)
	{
		this.airlineQq = airlineQq;
	}

    @Override
    public String toString()
    {
        // The labels use the underscore accessor names, not the field names.
        return "Airline [airline_phone=" + airlinePhone + ", airline_call=" + airlineCall + ", airline_qq=" + airlineQq + "]";
    }
}
