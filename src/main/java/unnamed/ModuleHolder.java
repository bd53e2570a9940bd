/*
 * Registers as a component and creates its connection session on init, so isReady needs init to
 * have run first.
 */
package unnamed;

public class ModuleHolder implements Component {

  private ConnectionHandler session;

  public ModuleHolder() {
    ClassRegistry.register(Component.class, this);
  }

  public void init() {
    session = new ConnectionHandler();
  }

  public boolean isReady() {
    return session.isConnected();
  }

}
