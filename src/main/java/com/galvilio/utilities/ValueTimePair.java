package com.galvilio.utilities;

/** 
 * A simple ordered pair holding a value and timestamp
 *
 */
public class ValueTimePair
{
    private float value = 0;
    private long timestamp = 0;

    /**
     * The boxed arguments are unboxed here, so a null argument throws NullPointerException.
     */
    public ValueTimePair(Float value, Long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
    
    /**
     * @return returns the sample value
     */
    public Float getValue(){
        return this.value;
    }
    
    /**
     * @return returns the sample timestamp
     */
    public Long getTimestamp(){
        return this.timestamp;
    }
}
