/*
 * Declares a class whose only member is an empty no-argument constructor.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public class AbDerivedNetRequester
{
	public AbDerivedNetRequester()
	{
	}
}
