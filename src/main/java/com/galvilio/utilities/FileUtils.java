/*
 * Text helpers. readFile loads a whole file as UTF-8 into one string; it returns an empty string
 * when the file is empty or any I/O error occurs, after printing the stack trace. splitColumns
 * breaks one line into whitespace-separated columns and stops at the first carriage return or
 * newline, so the line may be passed with or without its terminator.
 */
package com.galvilio.utilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils
{
    public static String readFile(String path)
    {
        String file_contents = null;
        try
        {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try
            {
                final StringBuilder sb = new StringBuilder();
                final char[] cbuf = new char[4096];
                int count;

                // read returns -1 at end of stream, which ends the loop; chunks of up to 4096
                // chars are appended in order.
                while((count = reader.read(cbuf)) > 0)
                {
                    sb.append(cbuf, 0, count);
                }

                // Assigned only after the whole file is read, so an error mid-read leaves it null
                // and the method returns "".
                file_contents = sb.toString();
            }
            finally
            {
                // Closing in finally releases the stream even when read throws.
                reader.close();
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        if(file_contents == null)
        {
            file_contents = "";
        }
        return file_contents;
    }

    public static List<String> splitColumns(String line)
    {
        List<String> list = new ArrayList<String>();

        if(line == null)
        {
            return list;
        }

        // Starting in delimiter state skips leading blanks, and runs of spaces or tabs never
        // produce empty columns.
        boolean in_delimiter = true;
        char c;
        int column_start = 0;
        int column_end;
        for(int i = 0; i <= line.length(); i++)
        {
            boolean end_of_line;
            boolean is_delimiter;
            // The position one past the end acts as a final delimiter so that the last column is
            // flushed.
            if(i == line.length())
            {
                is_delimiter = true;
                end_of_line = true;
            }
            else
            {
                c = line.charAt(i);
                switch(c)
                {
                    case ' ':
                    case '\t':
                    {
                        is_delimiter = true;
                        end_of_line = false;
                        break;
                    }
                    case '\r':
                    case '\n':
                    {
                        is_delimiter = true;
                        end_of_line = true;
                        break;
                    }
                    default:
                    {
                        is_delimiter = false;
                        end_of_line = false;
                        break;
                    }
                }
            }
            // For "  ab\tc\nd" the columns "ab" and "c" are added, and the newline returns before
            // "d" is reached.
            if(is_delimiter)
            {
                if(!in_delimiter)
                {
                    column_end = i;
                    list.add(line.substring(column_start, column_end));
                    in_delimiter = true;
                }
                if(end_of_line)
                {
                    return list;
                }
            }
            else
            {
                if(in_delimiter)
                {
                    column_start = i;
                    in_delimiter = false;
                }
            }
        }
        return list;
    }
}
