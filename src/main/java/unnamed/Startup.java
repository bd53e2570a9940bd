/*
 * execute just calls setup, whose body is empty, so running it changes nothing.
 */
package unnamed;

public class Startup {

  public void execute() {
    setup();
  }

  public void setup() {
  }

}
