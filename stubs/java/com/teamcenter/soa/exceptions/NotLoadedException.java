// Stands in for the dispatcher host's exception for a property that a model object does not hold.
package com.teamcenter.soa.exceptions;

public class NotLoadedException extends Exception
{
	public NotLoadedException(String message)
	{
		super(message);
	}
}
