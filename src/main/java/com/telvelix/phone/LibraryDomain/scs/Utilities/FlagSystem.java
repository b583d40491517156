/*
 * Accumulates integer bit flags by OR-ing them into one int, optionally keeping a comma-separated
 * record of the names added. Flags are built through the single shared inner Builder, whose value
 * and name persist between calls, and committed with Builder.combine; the cast back to the type
 * parameter lets subclasses chain calls.
 */
package com.telvelix.phone.LibraryDomain.scs.Utilities;

public class FlagSystem<_DERIVED_TYPE_> {
    private int myFlags;
    private String flag_names;
    private boolean recordNames;
    private Builder myBuilder;

    public FlagSystem() {
        flag_names = "";
        recordNames = true;
        this.myBuilder = new Builder(this);
    }

    public void recordNames(boolean x) {
        recordNames = x;
    }

    public Builder getBuilder() {
        return myBuilder;
    }

    protected _DERIVED_TYPE_ combine(int flag, String name) {
        myFlags = myFlags | flag;
        if(recordNames) {
            if(flag_names.length() > 0) {
               flag_names += ", " + name;
            } else {
                flag_names = name;
            }
        }
        return (_DERIVED_TYPE_)this;
    }
    public int get() { return myFlags; }
    public boolean has(int flag) {
        return (flag & myFlags) != 0;
    }
    /**
     * Resets only the bits; the recorded names returned by toString are kept.
     */
    public void clear() {
        myFlags = 0;
    }

    @Override
    public String toString() {
        return flag_names;
    }

    public class Builder {
        private FlagSystem<?> myFlagSystem;
        private int flag_value;
        private String name;
        protected Builder(FlagSystem<?> flags) {
            myFlagSystem = flags;
        }
        /**
         * Shifts 1 left by the position, so bitPos(3) ORs in 8.
         */
        public Builder bitPos(int bitPos) {
            int bit = 1 << bitPos;
            flag_add(bit);
            return this;
        }
        public Builder flag(int flag_value) {
            this.flag_value = flag_value;
            return this;
        }
        /**
         * ORs into whatever value earlier calls left, since nothing clears it after combine.
         */
        public Builder flag_add(int x) {
            flag_value = flag_value | x;
            return this;
        }
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        public _DERIVED_TYPE_ combine() {
            myFlagSystem.combine(flag_value, name);
            return (_DERIVED_TYPE_)myFlagSystem;
        }



    }

}
