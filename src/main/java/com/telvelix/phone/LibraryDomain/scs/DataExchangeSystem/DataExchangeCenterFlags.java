/*
 * Flag set for the center, built on FlagSystem. Each method asks the builder for one named bit
 * position, from 1 (Testing) to 6 (App), and returns the result of combine(). That result has the
 * flags type, so calls can be chained.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import com.telvelix.phone.LibraryDomain.scs.Utilities.FlagSystem;

public class DataExchangeCenterFlags extends FlagSystem<DataExchangeCenterFlags>
{
    public DataExchangeCenterFlags Testing()
    {
        return getBuilder().bitPos(1).name("Testing").combine();
    }

    public DataExchangeCenterFlags Activity()
    {
        return getBuilder().bitPos(2).name("Activity").combine();
    }
    public DataExchangeCenterFlags Fragment()
    {
        return getBuilder().bitPos(3).name("Fragment").combine();
    }
    public DataExchangeCenterFlags Service()
    {
        return getBuilder().bitPos(4).name("Service").combine();
    }
    public DataExchangeCenterFlags Command()
    {
        return getBuilder().bitPos(5).name("Command").combine();
    }
    public DataExchangeCenterFlags App()
    {
        return getBuilder().bitPos(6).name("App").combine();
    }
}
