/*
 * Mutable holder for a single value. The no-argument constructor leaves it null, and setVal
 * returns the value just stored.
 */
package com.telvelix.vvm.FpVoicemailSystem;

public class Redirect <_T_>{
    public Redirect() {
    }

    public Redirect(_T_ redirection){
        this.myVal = redirection;
    }

    public _T_ getVal() {
        return myVal;
    }

    public _T_ setVal(_T_ val) {
        this.myVal = val;
        return this.myVal;
    }

    private _T_ myVal;
}
