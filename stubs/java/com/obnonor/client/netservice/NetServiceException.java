// Plain stand-in for the client renderer's request failure; the real client is a separate runtime.
package com.obnonor.client.netservice;

public class NetServiceException extends Exception
{
	public NetServiceException(Throwable cause)
	{
		super(cause);
	}
}
