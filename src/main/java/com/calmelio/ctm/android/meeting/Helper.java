/*
 * Static helpers for normalizing a web application URL and for reading typed values from SAX XML
 * attributes. Each attribute reader looks up the named attribute, converts it, and falls back to
 * the caller's default when it is absent. Enum and int readers also fall back when the text cannot
 * be parsed, logging the failure under the "MeetingController" tag.
 */
package com.calmelio.ctm.android.meeting;

import android.util.Log;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public final class Helper
{
    public static String buildWebAppURL(final String url, final String scope, final boolean isSecure)
    {
        if(url == null || url.trim().length() <= 0)
        {
            return url;
        }

        int lastIndex = 0;
        final int ix = url.indexOf('?');

        final StringBuilder sb = new StringBuilder(ix >= 0 ? url.substring(0, ix) : url);

        int index = sb.indexOf("://");

        if(index < 0)
        {
            sb.insert(0, isSecure ? "https://" : "http://");
            index = isSecure ? 5 : 4;
        }

        // Remove extra "//"
        index += 2;
        lastIndex = sb.indexOf("//", index);

        // Searching resumes at the replaced position, so a run such as "///" collapses one slash
        // at a time down to "/".
        while(lastIndex > 0)
        {
            sb.replace(lastIndex, lastIndex + 2, "/");
            lastIndex = sb.indexOf("//", lastIndex);
        }

        index = sb.indexOf("/", index + 1);
        final int len = sb.length();

        if(index < 0 || index == len - 1)
        {
            if(index < 0)
            {
                sb.append('/');
            }

            if(scope == null)
            {
                sb.append("scopia").append('/');
            }
            else
            {
                sb.append(scope).append('/');
            }
        }
        else
        {
            // Check for an 'mt/...' path segment
            lastIndex = sb.indexOf("/", index + 1);

            if(lastIndex > 0 && lastIndex < len - 1)
            {
                final StringTokenizer st = new StringTokenizer(sb.substring(lastIndex, len), "/");

                if(st.nextToken().equals("mt") && st.hasMoreTokens())
                {
                    lastIndex = sb.indexOf("/", lastIndex + 4);
                }
            }

            if(lastIndex < 0)
            {
                sb.append("/");
            }
            else if(lastIndex < len - 1)
            {
                sb.delete(lastIndex + 1, len);
            }
        }

        return sb.toString();
    }

    public static boolean getBooleanValue(final Attributes attributes, final String name, final boolean dValue)
    {
        final String sValue = attributes.getValue(name);

        if(sValue != null)
        {
            // Boolean.valueOf yields true only for "true" in any letter case, so any other text
            // gives false rather than the default.
            return Boolean.valueOf(sValue);
        }

        return dValue;
    }

    public static final <T extends Enum<T>> T getEnumValue(final Attributes attributes, final String name,
                                                           final Class<T> type, final T defaultValue)
    {
        final String s = attributes.getValue(name);

        if(s != null)
        {
            try
            {
                // The uppercase form is tried first and the text as given second, so "low" matches
                // a constant LOW or one literally named low.
                return Enum.valueOf(type, s.toUpperCase());
            }
            catch(final IllegalArgumentException ex)
            {
                try
                {
                    return Enum.valueOf(type, s);
                }
                catch(final IllegalArgumentException ex2)
                {
                    Log.e("MeetingController", "Invalid " + type.getName() + " enum value: " + s, ex2);
                }
            }
        }

        return defaultValue;
    }

    public static int getIntValue(final Attributes attributes, final String name, final int defaultValue)
    {
        int returnValue;

        final String value = attributes.getValue(name);

        if(value != null)
        {
            try
            {
                returnValue = Integer.parseInt(value);
            }
            catch(final NumberFormatException ex)
            {
                Log.e("MeetingController", "Invalid int value: " + value, ex);
                returnValue = defaultValue;
            }
        }
        else
        {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    private Helper()
    {
    }
}
