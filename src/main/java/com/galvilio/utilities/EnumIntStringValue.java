package com.galvilio.utilities;

/**
 * valueStr only affects toString. Equality, hashing and ordering come from the integer alone.
 */
public class EnumIntStringValue extends EnumIntValue
{
    protected final String valueStr;

    /**
     * Creates an EnumIntStringValue object with a given integer and string values.
     * @param valueInt  The integer value for this enum object.
     * @param valueStr  The string representation of this enum object.
     */
    public EnumIntStringValue(int valueInt, String valueStr)
    {
        super(valueInt);
        this.valueStr = valueStr;
    }

    /**
     * Returns the String representation of this enum object.
     */
    @Override
    public String toString()
    {
        return valueStr;
    }
}
