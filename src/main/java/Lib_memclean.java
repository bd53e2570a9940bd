
/**
 * Gives callers one static hook that requests garbage collection.
 */
public class Lib_memclean {

public static void clean () {
System.gc(); }

}
