/*
 * Prints a fixed greeting to standard output.
 */
package unnamed;

public class Greeter {
    public void greet() {
        System.out.println("hello world");
    }
}
