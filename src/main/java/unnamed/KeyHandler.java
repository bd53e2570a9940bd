/*
 * Tracks key state for the game loop in two pairs of tables, current and previous: one pair for
 * raw key codes and one for game keys. Input callbacks write into the current tables, and queries
 * compare current with previous to detect a fresh press. latchStates then copies current into
 * previous, so it must run once per frame after that frame's queries. Presses of keys in the fixed
 * order list are also forwarded to every registered ToggleListener.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class KeyHandler {

  // in-game keys
  public static final Integer KEY_GAME_6 = new Integer(6);
  public static final Integer KEY_GAME_1 = new Integer(1);
  public static final Integer KEY_GAME_2 = new Integer(2);
  public static final Integer KEY_GAME_5 = new Integer(5);
  public static final Integer KEY_GAME_8 = new Integer(8);

  // key codes
  public static final Integer KEY_1 = new Integer('1');
  public static final Integer KEY_2 = new Integer('2');
  public static final Integer KEY_3 = new Integer('3');
  public static final Integer KEY_4 = new Integer('4');
  public static final Integer KEY_5 = new Integer('5');
  public static final Integer KEY_6 = new Integer('6');
  public static final Integer KEY_7 = new Integer('7');
  public static final Integer KEY_8 = new Integer('8');
  public static final Integer KEY_9 = new Integer('9');
  public static final Integer KEY_0 = new Integer('0');

  public static final Integer SOFT_LEFT  = new Integer(-6);
  public static final Integer SOFT_RIGHT = new Integer(-7);
  public static final Integer KEY_POUND = new Integer('#');
  public static final Integer KEY_STAR = new Integer('*');

  private Hashtable currentKeys;
  private Hashtable previousKeys;

  private Hashtable currentGameKeys;
  private Hashtable previousGameKeys;

  /**
   * Keys whose changes are forwarded to ToggleListener. Other keys are recorded but not announced.
   */
  private Vector keyOrder;

  public KeyHandler() {
    currentKeys = new Hashtable();
    previousKeys = new Hashtable();
    currentGameKeys = new Hashtable();
    previousGameKeys = new Hashtable();
    keyOrder = new Vector();
    keyOrder.addElement(KEY_1);
    keyOrder.addElement(KEY_2);
    keyOrder.addElement(KEY_3);
    keyOrder.addElement(KEY_4);
    keyOrder.addElement(KEY_5);
    keyOrder.addElement(KEY_6);
    keyOrder.addElement(KEY_7);
    keyOrder.addElement(KEY_8);
    keyOrder.addElement(KEY_9);
    keyOrder.addElement(KEY_0);
    keyOrder.addElement(SOFT_LEFT);
    keyOrder.addElement(SOFT_RIGHT);
    keyOrder.addElement(KEY_POUND);
    keyOrder.addElement(KEY_STAR);
  }

  /**
   * Records the state, then notifies listeners with the shared Integer from keyOrder so they can
   * compare it against the constants. The loop stops at the first match.
   */
  public void setKeyState(int key, boolean pressed) {
    Integer keyObj = new Integer(key);
    currentKeys.put(keyObj, new Boolean(pressed));
    int size = keyOrder.size();
    for (int i = 0; i < size; i++) {
      Integer indexObj = (Integer) keyOrder.elementAt(i);
      if (indexObj.intValue() == key) {
        notifyListeners(indexObj, pressed);
        return;
      }
    }
  }

  /**
   * Only records the state. Game keys produce no listener callbacks.
   */
  public void setGameKeyState(int key, boolean pressed) {
    Integer keyObj = new Integer(key);
    currentGameKeys.put(keyObj, new Boolean(pressed));
  }

  /**
   * True when the key is down now and was not down at the last latch; a key that has never been
   * latched returns its current state alone. For example, down this frame and up at the last latch
   * gives true, while down at both gives false.
   */
  public boolean wasJustPressed(Integer key) {
    if (currentKeys.containsKey(key)) {
      boolean currentState =(Boolean) currentKeys.get(key);
      if (previousKeys.containsKey(key)) {
        boolean previousState = (Boolean) previousKeys.get(key);
        if (currentState && currentState != previousState) {
          return true;
        }
      } else {
        return currentState;
      }
    }
    return false;
  }

  /**
   * Returns false for a key that was never reported.
   */
  public boolean isPressed(Integer key) {
    if (currentKeys.containsKey(key)) {
      return (Boolean) currentKeys.get(key);
    }
    return false;
  }

  /**
   * Applies the same edge test as wasJustPressed to the game key tables.
   */
  public boolean wasGameKeyJustPressed(Integer key) {
    if (currentGameKeys.containsKey(key)) {
      boolean currentState =(Boolean) currentGameKeys.get(key);
      if (previousGameKeys.containsKey(key)) {
        boolean previousState = (Boolean) previousGameKeys.get(key);
        if (currentState && currentState != previousState) {
          return true;
        }
      } else {
        return currentState;
      }
    }
    return false;
  }

  public boolean isGameKeyPressed(Integer key) {
    if (currentGameKeys.containsKey(key)) {
      return (Boolean) currentGameKeys.get(key);
    }
    return false;
  }

  /**
   * Only the listed keys are copied. A key outside this list never gets a previous state, so
   * wasJustPressed reports it as just pressed for as long as it is held.
   */
  public void latchStates() {
    copyState(KEY_GAME_1, currentGameKeys, previousGameKeys);
    copyState(KEY_GAME_6, currentGameKeys, previousGameKeys);
    copyState(KEY_GAME_2, currentGameKeys, previousGameKeys);
    copyState(KEY_GAME_5, currentGameKeys, previousGameKeys);
    copyState(KEY_GAME_8, currentGameKeys, previousGameKeys);
    copyState(KEY_1, currentKeys, previousKeys);
    copyState(KEY_2, currentKeys, previousKeys);
    copyState(KEY_3, currentKeys, previousKeys);
    copyState(KEY_4, currentKeys, previousKeys);
    copyState(KEY_5, currentKeys, previousKeys);
    copyState(KEY_6, currentKeys, previousKeys);
    copyState(KEY_7, currentKeys, previousKeys);
    copyState(KEY_8, currentKeys, previousKeys);
    copyState(KEY_9, currentKeys, previousKeys);
    copyState(KEY_0, currentKeys, previousKeys);
    copyState(KEY_STAR, currentKeys, previousKeys);
    copyState(KEY_POUND, currentKeys, previousKeys);
    copyState(SOFT_LEFT, currentKeys, previousKeys);
    copyState(SOFT_RIGHT, currentKeys, previousKeys);
  }

  /**
   * A key that was never reported is left untouched in the target table.
   */
  private void copyState(Integer key, Hashtable fromTable, Hashtable toTable) {
    if (fromTable.containsKey(key)) {
      toTable.put(key, fromTable.get(key));
    }
  }

  private void notifyListeners(Integer key, boolean pressed) {
    Enumeration en = ClassRegistry.getListeners(ToggleListener.class).elements();
    while (en.hasMoreElements()) {
      ToggleListener l = (ToggleListener) en.nextElement();
      l.onToggle(key, pressed);
    }
  }

}
