package com.galvilio.utilities;

/**
 * An integer-based enum basic implementation.
 * If you want to create your own enumeration values,
 * create your own class that extends this class and calls the parent constructor.
 */
public class EnumIntValue implements Comparable
{
    /**
     * This integer alone decides compareTo, equals and hashCode.
     */
    protected final int valueInt;

    /**
     * Creates an EnumIntValue object with a given integer value
     */
    public EnumIntValue(int valueInt)
    {
        this.valueInt = valueInt;
    }

    /**
     * Returns this object's integer value.
     */
    public int value()
    {
        return this.valueInt;
    }

    @Override
    public int compareTo(Object o)
    {
        // Any object that is not an EnumIntValue throws ClassCastException. Subclasses of
        // different types still compare by integer here, even though equals treats them as
        // unequal.
        EnumIntValue other = (EnumIntValue) o;
        if(this.valueInt < other.valueInt)
            return -1;
        else if(this.valueInt > other.valueInt)
            return +1;
        return 0;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        return valueInt + prime;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Equality requires the same runtime class, so two different subclasses with the same
        // integer are not equal.
        if (getClass() != obj.getClass())
            return false;
        EnumIntValue other = (EnumIntValue) obj;
        return valueInt == other.valueInt;
    }

}
