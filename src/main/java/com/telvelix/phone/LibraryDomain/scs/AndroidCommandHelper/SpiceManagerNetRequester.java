/*
 * Declares an empty class that carries no state or behavior.
 */
package com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper;

public class SpiceManagerNetRequester
{
}
