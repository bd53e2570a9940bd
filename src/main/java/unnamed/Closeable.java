/*
 * Declares one no-argument close method that throws no checked exceptions.
 */
package unnamed;

public interface Closeable
{
    public void close();
}
