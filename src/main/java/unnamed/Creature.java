/*
 * Adds byte-sized health, hunger and energy to a physics body, and tells registered
 * DamageListeners about damage, healing and death. Each step runs the body physics first, then a
 * 4-second hunger timer while active, then a kill check for falling below y 0. Damage also emits
 * red particles through the registered ParticleSystem.
 */
package unnamed;

import java.util.Vector;

public class Creature extends PhysicsBody {
	public static final byte LEVEL_LOW = 1;
	public static final byte LEVEL_MEDIUM = 2;
	public static final byte LEVEL_HIGH = 3;
	public static final byte LEVEL_MAX = 4;
	public byte maxHealth = 6;
	public byte health = 6;
	public byte maxHunger = 6;
	public byte hunger = 6;
	public boolean active = false;
	public byte maxEnergy = 6;
	public byte energy = 6;
	public int speedLevel = 1;
	public int capacity = 10;
	public int counter = 1;
	/**
	 * Held in order of adding; addListener skips duplicates.
	 */
	private final Vector listeners = new Vector();
	private float timer = 0.0F;

	/**
	 * Leaves the timer, the active flag and the listeners as they are.
	 */
	public void reset() {
		this.health = this.maxHealth;
		this.hunger = this.maxHunger;
		this.energy = this.maxEnergy;
		this.speedLevel = 1;
		this.counter = 1;
	}

	/**
	 * While active, every 4 seconds one hunger point heals 1 health if hurt and alive. With no hunger
	 * left, the creature loses 1 health (cause 3), but this drain never kills. Dropping below y 0
	 * always kills.
	 */
	public void step(float delta) {
		super.step(delta);
		if (this.active) {
			this.timer += delta;
			if (this.timer > 4.0F) {
				// The timer is reset to zero rather than reduced, so time past 4 seconds is
				// dropped.
				this.timer = 0.0F;
				if (this.hunger > 0) {
					// Hunger is spent only when a heal is actually needed.
					if (this.health < this.maxHealth && this.health > 0) {
						--this.hunger;
						this.restore((byte) 1);
					}
				} else if (this.hunger == 0 && this.health > 1) {
					this.damage((byte) 1, (byte) 3);
				}
			}
		}

        if (this.health > 0 && this.y < 0.0F) {
           // 127 is the largest byte, so any positive health drops to 0 or below; cause 4 marks
           // this kill.
           this.damage((byte) 127, (byte) 4);
        }

	}

	public void addListener(DamageListener l) {
		if (!this.listeners.contains(l)) {
			this.listeners.addElement(l);
		}

	}

	public void removeListener(DamageListener l) {
		if (this.listeners.contains(l)) {
			this.listeners.removeElement(l);
		}

	}

	public void clearListeners() {
		this.listeners.removeAllElements();
	}

	public void restore(byte amt) {
		// The sum is cast back to byte, so a total above 127 wraps negative before the clamp is
		// checked.
		this.health = (byte) (this.health+(amt));
		if (this.health > this.maxHealth) {
			this.health = this.maxHealth;
		}

		// Listeners get the requested amount, not the amount actually healed.
		this.notifyRestored(amt);
	}

	public void damage(byte amt, byte cause) {
		// Damage to a dead creature does nothing: no listener calls and no particles.
		if (this.health == 0) {
			return;
		}

		this.health = (byte) (this.health-amt);

		boolean died = false;
		// Death also empties hunger.
		if (this.health <= 0) {
			this.health = 0;
			this.hunger = 0;
			died = true;
		}
		
		// Zero or negative amounts skip the notice and the particles. A hit sends between amt and
		// 2*amt red particles from x + 0.5, y + 1.
		if (amt > 0) {
			notifyDamaged(amt, cause);
            ((ParticleSystem)ClassRegistry.getFirst(ParticleSystem.class)).emit(Colors.RED, this.x+ 0.5F, this.y+ 1.0F, RandomUtil.nextIntInRange(amt, amt * 2), 8.0F);
		}

		// Listeners see onDamage before onDeath for the same hit.
		if (died) {
			notifyDepleted(cause);
		}

	}

	private void notifyDamaged(byte amt, byte cause) {
		// The count is fixed before the loop, so listeners added during a callback are not called
		// this round.
		int len = listeners.size();

		for (int i = 0; i < len; ++i) {
			DamageListener dl = (DamageListener) this.listeners.elementAt(i);
			if (dl != null) {
				dl.onDamage(amt, cause);
			}
		}

	}

	private void notifyRestored(byte amt) {
		int len = this.listeners.size();

		for (int i = 0; i < len; ++i) {
			DamageListener dl = (DamageListener) this.listeners.elementAt(i);
			if (dl != null) {
				dl.onRestore(amt);
			}
		}

	}

	private void notifyDepleted(byte cause) {
		int len = this.listeners.size();

		for (int i = 0; i < len; ++i) {
			DamageListener dl = (DamageListener) this.listeners.elementAt(i);
			if (dl != null) {
				dl.onDeath(cause);
			}
		}

	}
}
