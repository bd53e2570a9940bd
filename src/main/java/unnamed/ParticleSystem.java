/*
 * Keeps a fixed pool of 16 particles built up front. emit brings dead ones back to life with a
 * random direction and lifetime instead of allocating new ones, and update and render touch only
 * the live ones. While all 16 are alive, further emits are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ParticleSystem {
	private static final int maxParticles = 16;
	private final Particle[] particles = new Particle[maxParticles];
	
	public ParticleSystem() {
		for(int i = 0; i < maxParticles; i++) {
			particles[i] = new Particle(0f, 0f, 0f, 0f, 1f);
		}
	}
	
	/**
	 * Each requested particle reuses the first dead slot. The angle is a whole degree, the speed
	 * is v in every direction, and the life is between 0.5 and about 1.5 in steps of 0.1. When
	 * count exceeds the free slots, the extras are not emitted.
	 */
	public void emit(int color, float x, float y, int count, float v) {  
        for (int i = 0; i < count; i++) {  
            for (int j = 0; j < maxParticles; j++) {  
                if (particles[j] == null || particles[j].alive) continue;   
                double angle = Math.toRadians(RandomUtil.nextIntInRange(0, 360));  
                float vx = (float) (Math.cos(angle) * v);  
                float vy = (float) (Math.sin(angle) * v);  
                float life = RandomUtil.nextIntInRange(5, 15) * 0.1f;
                particles[j].alive = true;
                particles[j].life = life;
                particles[j].x = x;
                particles[j].y = y;  
                particles[j].velocityX = vx;
                particles[j].velocityY = vy;
                particles[j].color = color;
                break;   
            }   
        }  
    }

	/**
	 * The colour is drawn once, so every particle in one burst shares it.
	 */
	public void emitBlock(ItemType block, float x, float y, int count, float v) {
		emit(block.randomColor(), x, y, count, v);
	}
	
	public void update(Level level, TileGrid grid, float step) {
		for(int i = 0; i < maxParticles; i++) {
			if (particles[i] == null || !particles[i].alive) continue;
			particles[i].update(level, grid, step);
		}
	}
	
	public void render(Graphics g, int startX, int startY, int size, int orignX, int oriny) {
		for(int i = 0; i < maxParticles; i++) {
			if (particles[i] == null || !particles[i].alive) continue;
			particles[i].draw(g, startX, startY, size, orignX, oriny);
		}
	}
}
