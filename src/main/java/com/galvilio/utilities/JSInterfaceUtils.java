/*
 * Builds small JSON strings from a list of ValueTimePair, newest entry first. Each entry carries
 * its value rounded to three significant figures and its age in milliseconds.
 */
package com.galvilio.utilities;

import java.util.List;

public class JSInterfaceUtils 
{
    public static String formatMostRecent(List<ValueTimePair> list)
    {
        return formatDataJSON(0, list);
    }
    
    public static String formatHistory(List<ValueTimePair> list)
    {
        return formatHistoryJSON(list);
    }

    public static String formatHistoryJSON(List<ValueTimePair> list)
    {
        // Locks the list for the whole loop so that size and indexes stay consistent; writers must
        // lock the same list object.
        synchronized(list)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"history\": [");

            for(int i=0; i<list.size(); i++) 
            {
                if(i>0) 
                    sb.append(",");

                sb.append(JSInterfaceUtils.formatDataJSON(i, list));
            }

            sb.append("]}");

            return sb.toString();
        }
    }

    public static String formatDataJSON(int index, List<ValueTimePair> list)
    {
        synchronized(list)
        {
            if(index >= 0 && index < list.size()) 
            {
                // The index counts back from the end, so 0 is the last element.
                return JSInterfaceUtils.formatDataJSON( list.get(list.size()-1-index) );
            }
            // Placeholder returned for an out-of-range index or an empty list.
            return "{\"value\": 0, \"time\": 0}";   
        }
    }

    public static String formatDataJSON(ValueTimePair vtp)
    {
        final long age = System.currentTimeMillis()-vtp.getTimestamp();
        return "{\"value\": "+JSInterfaceUtils.roundToSignificantFigures(vtp.getValue().floatValue(),3)+", \"time\": "+age+"}";   
    }

    private static double roundToSignificantFigures(double num, int n) 
    {
        if(num == 0) 
        {
            return 0;
        }
        
        // Example with 12345.6 and n = 3: ceil(log10) is 5, power is -2, and round(123.456) is
        // 123, giving 12300.0.
        double d = Math.ceil(Math.log10(num < 0 ? -num: num));
        int power = n - (int)d;

        double magnitude = Math.pow(10, power);
        long shifted = Math.round(num*magnitude);
        return shifted/magnitude;
    }
}
