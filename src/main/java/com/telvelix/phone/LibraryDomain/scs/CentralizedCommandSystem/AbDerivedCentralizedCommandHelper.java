/*
 * Declares an abstract, self-typed base for command helpers that adds no members.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public abstract class AbDerivedCentralizedCommandHelper<_DERIVED_ extends AbDerivedCentralizedCommandHelper>
		implements CentralizedCommandHelper {
}
