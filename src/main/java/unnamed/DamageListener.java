package unnamed;

/**
 * Receives player events, damage and death; GameStart switches to DeathScreen on death.
 */
public interface DamageListener
{
    public void onEvent(byte event);
    public void onDamage(byte meta, byte damage);
    public void onDeath(byte data);
}
