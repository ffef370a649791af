/*
 * Represents a 32-digit identifier that holds one value from 0 to 15 in each element of data. It
 * is created either at random or by parsing the braced, dash-separated text form, and it prints
 * back as uppercase hex with or without that punctuation. Printing, hashing and equality rely on
 * both constructors filling exactly GUID_SIZE single-digit elements. Each element therefore prints
 * as one hex character, so toString output has the 38-character layout that the string constructor
 * accepts and parses back to an equal Guid.
 */
package com.calmelio.ctm.util;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public final class Guid
{
    /**
     * Parsed from all-zero text, so every element is 0 and toString reproduces this exact string.
     */
    public final static Guid GUID_NULL = new Guid("{00000000-0000-0000-0000-000000000000}");

    /**
     * Counts hex digits rather than bytes: each data element holds one digit from 0 to 15.
     */
    public final static int GUID_SIZE = 32;

    /**
     * GUID_SIZE long after either constructor runs, with every element in the range 0 to 15.
     */
    private byte data[];

    /**
     * Returns a fresh copy, so a caller that edits the array cannot change this Guid's hashCode or
     * equals.
     */
    public byte[] getBytes()
    {
        byte[] bytes = new byte[GUID_SIZE];
        System.arraycopy(data, 0, bytes, 0, GUID_SIZE);
        return bytes;
    }

    /**
     * Gives the same digits as toString without braces or dashes: a value from 0 to 15 makes
     * Integer.toHexString return one character, so the result is 32 characters long, and a digit
     * of 10 becomes "a" and then "A".
     */
    public String toHexString()
    {
        return new StringBuilder(GUID_SIZE)
            .append(Integer.toHexString(data[0]))
            .append(Integer.toHexString(data[1]))
            .append(Integer.toHexString(data[2]))
            .append(Integer.toHexString(data[3]))

            .append(Integer.toHexString(data[4]))
            .append(Integer.toHexString(data[5]))
            .append(Integer.toHexString(data[6]))
            .append(Integer.toHexString(data[7]))

            .append(Integer.toHexString(data[8]))
            .append(Integer.toHexString(data[9]))
            .append(Integer.toHexString(data[10]))
            .append(Integer.toHexString(data[11]))

            .append(Integer.toHexString(data[12]))
            .append(Integer.toHexString(data[13]))
            .append(Integer.toHexString(data[14]))
            .append(Integer.toHexString(data[15]))

            .append(Integer.toHexString(data[16]))
            .append(Integer.toHexString(data[17]))
            .append(Integer.toHexString(data[18]))
            .append(Integer.toHexString(data[19]))

            .append(Integer.toHexString(data[20]))
            .append(Integer.toHexString(data[21]))
            .append(Integer.toHexString(data[22]))
            .append(Integer.toHexString(data[23]))

            .append(Integer.toHexString(data[24]))
            .append(Integer.toHexString(data[25]))
            .append(Integer.toHexString(data[26]))
            .append(Integer.toHexString(data[27]))

            .append(Integer.toHexString(data[28]))
            .append(Integer.toHexString(data[29]))
            .append(Integer.toHexString(data[30]))
            .append(Integer.toHexString(data[31])).toString().toUpperCase();
    }

    /**
     * Draws each of the 32 digits independently with nextInt(16).
     */
    public Guid()
    {
        data = new byte[GUID_SIZE];

        Random rand;

        // getInstance throws if the SHA1PRNG algorithm or the SUN provider is unavailable, and any
        // exception falls back to java.util.Random.
        try
        {
            rand = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }
        catch (Exception e)
        {
            rand = new Random();
        }

        int i, n;

        for (i = 0; i < GUID_SIZE; i++)
        {
            n = rand.nextInt(16);
            data[i] = (byte) n;
        }
    }

    /**
     * Accepts only the 38-character form {8-4-4-4-12}; a null argument fails in length() with a
     * NullPointerException.
     */
    public Guid(String guid) throws NumberFormatException
    {
        if (guid.length() != (GUID_SIZE + 6))
            throw new NumberFormatException();

        // Positions follow the layout: brace at 0, digits 1-8, dash 9, digits 10-13, dash 14,
        // digits 15-18, dash 19, digits 20-23, dash 24, digits 25-36, brace at 37.
        if (guid.charAt(0) != '{' || guid.charAt(GUID_SIZE + 5) != '}'
            || guid.charAt(9) != '-' || guid.charAt(14) != '-'
            || guid.charAt(19) != '-' || guid.charAt(24) != '-')
            throw new NumberFormatException();

        data = new byte[GUID_SIZE];

        // pos walks data from 0 to 31 across the five loops while strPos skips each dash, so the
        // loop over 10..13 fills data[8..11].
        int strPos = 1;
        int pos = 0;

        // Each character is parsed on its own in radix 16, so either letter case works, and a
        // non-hex character, including a lone + or -, throws NumberFormatException.
        for (; strPos <= 8; strPos++, pos++)
            data[pos] = Byte.parseByte(guid.substring(strPos, strPos + 1), 16);

        for (strPos = 10; strPos <= 13; strPos++, pos++)
            data[pos] = Byte.parseByte(guid.substring(strPos, strPos + 1), 16);

        for (strPos = 15; strPos <= 18; strPos++, pos++)
            data[pos] = Byte.parseByte(guid.substring(strPos, strPos + 1), 16);

        for (strPos = 20; strPos <= 23; strPos++, pos++)
            data[pos] = Byte.parseByte(guid.substring(strPos, strPos + 1), 16);

        for (strPos = 25; strPos <= 36; strPos++, pos++)
            data[pos] = Byte.parseByte(guid.substring(strPos, strPos + 1), 16);
    }

    /**
     * Dashes follow data[7], [11], [15] and [19], matching the positions the string constructor
     * checks, so new Guid(g.toString()) equals g.
     */
    public String toString()
    {
        return new StringBuilder(GUID_SIZE + 6)
            .append('{')
            .append(Integer.toHexString(data[0]))
            .append(Integer.toHexString(data[1]))
            .append(Integer.toHexString(data[2]))
            .append(Integer.toHexString(data[3]))

            .append(Integer.toHexString(data[4]))
            .append(Integer.toHexString(data[5]))
            .append(Integer.toHexString(data[6]))
            .append(Integer.toHexString(data[7]))
            .append('-')

            .append(Integer.toHexString(data[8]))
            .append(Integer.toHexString(data[9]))
            .append(Integer.toHexString(data[10]))
            .append(Integer.toHexString(data[11]))
            .append('-')

            .append(Integer.toHexString(data[12]))
            .append(Integer.toHexString(data[13]))
            .append(Integer.toHexString(data[14]))
            .append(Integer.toHexString(data[15]))
            .append('-')

            .append(Integer.toHexString(data[16]))
            .append(Integer.toHexString(data[17]))
            .append(Integer.toHexString(data[18]))
            .append(Integer.toHexString(data[19]))
            .append('-')

            .append(Integer.toHexString(data[20]))
            .append(Integer.toHexString(data[21]))
            .append(Integer.toHexString(data[22]))
            .append(Integer.toHexString(data[23]))

            .append(Integer.toHexString(data[24]))
            .append(Integer.toHexString(data[25]))
            .append(Integer.toHexString(data[26]))
            .append(Integer.toHexString(data[27]))

            .append(Integer.toHexString(data[28]))
            .append(Integer.toHexString(data[29]))
            .append(Integer.toHexString(data[30]))
            .append(Integer.toHexString(data[31]))
            .append('}').toString().toUpperCase();
    }

    /**
     * XORs the digits in groups of four, shifted into bytes 0 to 3 of the int, so leading digits
     * 1, 2, 3, 4 with all others 0 give 0x04030201.
     */
    public int hashCode()
    {
        int hashCode = 0;

        for (int i = 0; i < GUID_SIZE; i++)
            switch (i % 4)
            {
                case 0:
                    hashCode = hashCode ^ data[i];
                    break;
                case 1:
                    hashCode = hashCode ^ (data[i] << 8);
                    break;
                case 2:
                    hashCode = hashCode ^ (data[i] << 16);
                    break;
                case 3:
                    hashCode = hashCode ^ (data[i] << 24);
                    break;
                default:
                    break;
            }

        return hashCode;
    }

    /**
     * True only when all 32 digits match; null or a non-Guid is never equal.
     */
    public boolean equals(Object other)
    {
        if (other == null)
            return false;

        if (!(other instanceof Guid))
            return false;

        Guid other_guid = (Guid) other;

        for (int i = 0; i < GUID_SIZE; i++)
            if (data[i] != other_guid.data[i])
                return false;

        return true;
    }

    /**
     * Waits for input on System.in, then prints 100 random Guids in toString form.
     */
    public static void main(String[] args)
    {
        try
        {
            System.out.println("Press return to start...");
            System.in.read();

            System.out.println("Generating 100 guids");

            for (int i = 0; i < 100; i++)
            {
                Guid guid = new Guid();
                System.out.println(guid.toString());
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
