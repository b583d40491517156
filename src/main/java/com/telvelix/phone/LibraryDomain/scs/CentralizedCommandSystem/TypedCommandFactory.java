package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

/**
 * Makes commands that share one helper and one net requester.
 */
public class TypedCommandFactory<_HELPER_ extends CentralizedCommandHelper, _REQUESTER_ extends NetRequester> {
    private final _HELPER_ myHelper;
    private final _REQUESTER_ myNetRequester;

    public TypedCommandFactory(_HELPER_ helper, _REQUESTER_ netRequester) {
        myHelper = helper;
        myNetRequester = netRequester;
    }

    public _HELPER_ getHelper() {
        return myHelper;
    }

    /** A new command of the class (which needs a public no-argument constructor). */
    public <C extends CentralizedCommand> C create(Class<C> commandClass) {
        C command;
        try {
            command = commandClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + commandClass.getName(), e);
        }
        command.setHelper(myHelper);
        command.setNetRequester(myNetRequester);
        return command;
    }
}
