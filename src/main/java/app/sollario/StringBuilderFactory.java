/*
 * Creates a new StringBuilder that already holds the given string.
 */
package app.sollario;

public final class StringBuilderFactory
{

    public static StringBuilder create (String str)
    {
        return new StringBuilder().append(str);
    }

}
