/*
 * Callbacks for health restored, damage taken with a cause, and death.
 */
package unnamed;

public interface DamageListener
{
    public void onRestore(byte amount);
    public void onDamage(byte amount, byte cause);
    public void onDeath(byte cause);
}
