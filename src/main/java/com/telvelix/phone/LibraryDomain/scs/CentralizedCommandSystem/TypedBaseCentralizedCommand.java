package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/**
 * The base of every command; the type parameter is the command's own class.
 */
public abstract class TypedBaseCentralizedCommand<_DERIVED_ extends TypedBaseCentralizedCommand<_DERIVED_>>
        extends BaseCentralizedCommand {
}
