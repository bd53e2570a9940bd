/*
 * Holds one current state and swaps in a requested one on the next update rather than at request
 * time. setParent stores the pending state and stops rendering until that swap. The swap hides the
 * old state, gives a PlayerControlState an id counting up from 1, attaches itself as the listener
 * and calls show. Requesting null only hides the current state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class StateManager implements Tickable, ChildNode {
	private Lifecycle current = null;
	private int nextId = 1;
	private boolean ready = false;
	private Lifecycle pending;
	private boolean hasPending = false;

	public StateManager() {
		ClassRegistry.register(Tickable.class, this);
	}
	
	public void setParent(Lifecycle node) {
		ready = false;
		this.pending = node;
		hasPending = true;
	}
	
	public Lifecycle getParent() {
		return this.current;
	}
	
	public void render(Graphics g, Canvas canvas) {
		if (ready && this.current != null) {
			if (this.current instanceof Renderable) {
				Renderable r = ((Renderable) this.current);
				// Exceptions from the state's render are logged by message only, so the frame
				// carries on.
				try {
					r.render(g, canvas);
				} catch(Exception e) {
					System.out.println(e.getMessage()); 
				}
			}
		}
	}

	private void swapState() {
		if (!hasPending) {
			return;
		}

		if (this.current != null) {
			this.current.hide();
			this.current = null;
		}
		
		if(pending == null) {
			ready = true;
			return;
		}
		
		this.current = pending;
		// Ids are unique per manager and never reused, so each new state instance gets a new one.
		if (this.current instanceof PlayerControlState) {
			((PlayerControlState) this.current).stateId = nextId++;
		}
		this.current.addListener(this);
		this.current.show();
		hasPending = false;
		ready = true;
		pending = null;
	}
	
	public void update(float step) {
		swapState();
	}
}
