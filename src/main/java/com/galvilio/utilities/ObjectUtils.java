package com.galvilio.utilities;

import java.lang.reflect.Field;

/**
 * A class with helper functions dealing with Objects
 */
public class ObjectUtils
{
    /**
     * Compares two objects
     */
    public static boolean equals(Object a, Object b)
    {
        // Two nulls are equal. Otherwise a.equals decides.
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Finds a field in the given class/object.
     * The search starts at the object's own class and walks up the parent classes,
     * so the field declared closest to the object's class will be returned.
     *
     * @param o The Object with a field we're looking for
     * @param fieldName The name of the field we're looking for
     * @return The first Field object found with the given name or null.
     */
    public static Field getFirstDeclaredField(Object o, String fieldName)
    {
        Field field = null;

        // A null object or null name returns null without searching.
        if ((o != null) && (fieldName!= null))
        {
            Class clazz = o.getClass();

            while ((field == null) && (clazz != null))
            {
                try
                {
                    // getDeclaredField sees private fields, but only those declared on this class.
                    // The exception is ignored so the search goes on to the superclass.
                    field = clazz.getDeclaredField(fieldName);
                }
                catch(Exception e)
                {
                }

                clazz = clazz.getSuperclass();
            }
        }

        return field;
    }
}
