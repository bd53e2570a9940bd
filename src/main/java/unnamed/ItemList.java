/*
 * A vertical menu of Items, centred horizontally, that tracks one focused Selectable, scrolls to
 * keep it visible and reacts to keys once per frame. paint lays the rows out from the scroll
 * offset and records where the focused row landed. advance reads those bounds to adjust
 * scrollOffset, then moves focus, activates, scrolls or adjusts the focused row, and notifies the
 * matching listener. onShow caches the KeyHandler that advance reads, so onShow must run before
 * advance. Actions queued with setPendingAction are delivered to the update listener on the next
 * advance.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class ItemList implements Animatable {
    public static final int STEP_FORWARD = 1;
    public static final int STEP_BACKWARD = -1;
    private static final float SCROLL_SPEED = 60.0f;
    private static final int MAX_WIDTH = 220;
    /**
     * Every row in display order; focusables holds only the Selectable rows, in the same order.
     */
    private final Vector items = new Vector();
    private final Vector focusables = new Vector();
    /**
     * Looked up at construction, so a GameCanvas must already be registered; the constructor
     * caches its height once.
     */
    private final GameCanvas canvas = (GameCanvas) ClassRegistry.getFirst(GameCanvas.class);
    private final int canvasHeight;
    /**
     * -1 marks the height as not yet computed; getHeight fills it in lazily.
     */
    private int totalHeight = -1;
    private int gap = 2;
    /**
     * The horizontal margin subtracted from the item width; paint resets it to 40 or 10 depending
     * on the canvas width.
     */
    private int padding = 40;
    private float time = 0.0f;
    private float scrollOffset = 0.0f;
    /**
     * The screen y of the focused row's top and bottom as of the last paint. The starting value of
     * 20 keeps advance from scrolling before anything has been painted.
     */
    private float focusTop = 20.0f;
    private float focusBottom = 20.0f;
    /**
     * The focused row's position among focusables, used to place the scrollbar thumb.
     */
    private int focusIndex = 0;
    private int focusCount = 1;
    private Selectable focused;
    private KeyHandler keyState;
    private ItemEventListener itemListener;
    private SelectionListener pageListener;
    private ItemSelectListener updateListener;
    private ScrollListener scrollListener;
    /**
     * Set by rows through setPendingAction and consumed once by the next advance.
     */
    private Activatable pendingAction = null;

    public ItemList() {
        this.canvasHeight = this.canvas.getHeight();
    }

    public void addItem(Item item) {
        item.attach(this);
        this.items.addElement(item);
        if (item instanceof Selectable) {
            this.focusables.addElement(item);
            // The first Selectable added becomes focused automatically, so the list has a
            // highlighted row as soon as it holds one.
            if (this.focusables.size() == 1) {
                this.focused = (Selectable) item;
                this.focused.select();
                this.focusIndex = 0;
            }
            this.focusCount = this.focusables.size();
        }
        recalculateHeight();
    }

    public void setItemListener(ItemEventListener listener) {
        this.itemListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setPageListener(SelectionListener listener) {
        this.pageListener = listener;
    }

    public void setUpdateListener(ItemSelectListener listener) {
        this.updateListener = listener;
    }

    public void removeItem(Item item) {
        this.items.removeElement(item);
        this.focusables.removeElement(item);
        this.focusCount = this.focusables.size();
        // Removing the focused row leaves no row selected. The next moveFocus finds none selected
        // and focuses the first row.
        if (item == this.focused) {
            this.focused = null;
            this.focusIndex = 0;
        } else if (this.focused != null) {
            this.focusIndex = this.focusables.indexOf(this.focused);
        }
        recalculateHeight();
    }

    public void setGap(int gap) {
        this.gap = gap;
        recalculateHeight();
    }

    public int getHeight() {
        if (this.totalHeight < 0) {
            recalculateHeight();
        }
        return this.totalHeight;
    }

    /**
     * With animation the list is centred vertically and lifted 10 pixels: a 320-pixel screen and a
     * 200-pixel list give (320 - 200) / 2 - 10 = 50, and results below 10 are clamped to 10.
     * Without it the top is 30, or 10 on screens shorter than 230.
     */
    public int computeOffset(Canvas canvas, boolean adjustForAnim) {
        int screenH = canvas.getHeight();
        int top;
        if (adjustForAnim) {
            top = (screenH - getHeight()) / 2 - 10;
            if (top < 10) {
                return 10;
            }
        } else {
            top = 30;
            if (screenH < 230) {
                return 10;
            }
        }
        return top;
    }

    public void moveFocus(int dir) {
        int currentIndex = -1;
        int total = this.focusables.size();
        if (total < 1) {
            return;
        }
        // The current row is found from isSelected rather than from focusIndex, so a row selected
        // directly through select is respected.
        for (int i = 0; i < total; i++) {
            Selectable item = (Selectable) this.focusables.elementAt(i);
            if (item.isSelected()) {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex < 0) {
            this.focused = (Selectable) this.focusables.firstElement();
            this.focused.select();
            this.focusIndex = 0;
            return;
        }
        // Steps wrap around: with three rows, +1 from index 2 goes to 0 and -1 from index 0 goes
        // to 2.
        int nextIndex = currentIndex + dir;
        if (nextIndex < 0) {
            nextIndex = total - 1;
        }
        if (nextIndex > total - 1) {
            nextIndex = 0;
        }
        Selectable current = (Selectable) this.focusables.elementAt(currentIndex);
        Selectable next = (Selectable) this.focusables.elementAt(nextIndex);
        current.deselect();
        next.select();
        this.focused = next;
        this.focusIndex = nextIndex;
    }

    /**
     * Returns null when no row reports itself as selected, for example right after the focused row
     * was removed.
     */
    public Item getFocused() {
        for (int i = 0; i < this.focusables.size(); i++) {
            Selectable item = (Selectable) this.focusables.elementAt(i);
            if (item.isSelected()) {
                return (Item) item;
            }
        }
        return null;
    }

    private void recalculateHeight() {
        Enumeration e = this.items.elements();
        int height = 0;
        while (e.hasMoreElements()) {
            Item item = (Item) e.nextElement();
            height += item.getHeight() + this.gap;
        }
        // Each item adds its height plus one gap, then the trailing gap is taken off: rows of 32,
        // 32 and 5 with a gap of 2 give 75 - 2 = 73. An empty list gives 0.
        this.totalHeight = height > 0 ? height - this.gap : 0;
    }

    /**
     * The width is capped at 220 before the padding is subtracted, so a 240-pixel canvas gives 220
     * - 40 = 180. The padding comes from the last paint, so calls made before the first paint use
     * the starting value of 40.
     */
    public int getItemWidth() {
        int canvasWidth = ((GameCanvas) ClassRegistry.getFirst(GameCanvas.class)).getWidth();
        if (canvasWidth >= MAX_WIDTH) {
            return MAX_WIDTH - this.padding;
        }
        return canvasWidth - this.padding;
    }

    public void paint(int yStart, int x, int width, Graphics g, Canvas canvas) {
        // The x argument is used as the full area width: rows are centred in it, the clip spans
        // it, and the scrollbar sits at its right edge.
        this.padding = canvas.getWidth() > 180 ? 40 : 10;
        int itemWidth = getItemWidth();
        int centeredX = (x - itemWidth) / 2;
        int currentY = (int) (yStart + this.scrollOffset);
        // The visible height leaves 25 pixels free at the bottom; advance uses the same 25 as its
        // threshold for scrolling up.
        int displayH = (this.canvasHeight - yStart) - 25;
        g.setClip(0, yStart, x, displayH);
        int itemCount = this.items.size();
        for (int i = 0; i < itemCount; i++) {
            // Items such as EditField set their own clip, which is why ClipState calls surround
            // each row.
            ClipState.save(g);
            Item item = (Item) this.items.elementAt(i);
            item.paint(centeredX, currentY, itemWidth, g);
            if (item instanceof Selectable) {
                Selectable sel = (Selectable) item;
                if (sel.isSelected()) {
                    // The focus bounds are screen coordinates that already include the scroll
                    // offset, which is what advance compares against the canvas height.
                    this.focusTop = currentY;
                    this.focusBottom = currentY + item.getHeight();
                }
            }
            currentY += item.getHeight() + this.gap;
            ClipState.restore(g);
        }
        // The scrollbar is drawn only when the content is taller than the visible area, and the
        // thumb is sized by the number of focusable rows rather than by pixels. A displayH of 200
        // with 4 focusables gives a 50-pixel thumb, drawn 100 pixels down when focusIndex is 2.
        if (this.focusCount > 0 && getHeight() > displayH) {
            float thumbH = (displayH * 1.0f) / (1.0f * this.focusCount);
            g.setColor(0);
            g.fillRect(x - 2, yStart, 2, displayH);
            g.setColor(Colors.hsvToRgb(GameConfig.colorHue, 0.8f, 1.0f));
            g.fillRect(x - 2, (int) (yStart + this.focusIndex * thumbH), 2, (int) thumbH);
        }
        // Resets the clip to the whole canvas so that later drawing is not confined to the list
        // area.
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public void onShow() {
        this.keyState = (KeyHandler) ClassRegistry.getFirst(KeyHandler.class);
        // Registers under Animatable while the list is shown; onHide removes it again.
        ClassRegistry.register(Animatable.class, this);
    }

    public void onHide() {
        ClassRegistry.unregister(Animatable.class, this);
    }

    public void advance(float deltaTime) {
        this.time += deltaTime;
        // Scrolling moves 60 pixels per unit of deltaTime. It scrolls down while the focused row's
        // top is above the screen, and up while the row's bottom is within 25 pixels of the canvas
        // bottom. Otherwise a negative offset drifts back toward zero once the bottom has more
        // than 30 pixels of room; the 5-pixel band between the two thresholds keeps the last two
        // branches from alternating.
        if (this.focusTop < 0.0f) {
            this.scrollOffset += SCROLL_SPEED * deltaTime;
        } else if (this.focusBottom >= this.canvasHeight - 25) {
            this.scrollOffset -= SCROLL_SPEED * deltaTime;
        } else if (this.scrollOffset < 0.0f && this.focusBottom < this.canvasHeight - 30) {
            this.scrollOffset += SCROLL_SPEED * deltaTime;
        }
        // The game-key codes are the MIDP Canvas constants DOWN (6), UP (1) and FIRE (8), each
        // paired with a raw KeyHandler check. Only one of down, up or fire is handled per frame.
        if (this.keyState.wasGameKeyJustPressed(6) || this.keyState.wasJustPressed(8)) {
            moveFocus(1);
        } else if (this.keyState.wasGameKeyJustPressed(1) || this.keyState.wasJustPressed(2)) {
            moveFocus(STEP_BACKWARD);
        } else if (this.keyState.wasGameKeyJustPressed(8) || this.keyState.wasJustPressed(5)) {
            activateFocused();
        }
        if (this.focused != null) {
            if (this.focused instanceof Scrollable) {
                Scrollable scrollable = (Scrollable) this.focused;
                // LEFT (2) and RIGHT (5) step a Scrollable once per press and then notify the page
                // listener.
                if (this.keyState.wasGameKeyJustPressed(2) || this.keyState.wasJustPressed(4)) {
                    scrollable.scroll(STEP_BACKWARD);
                    if (this.pageListener != null) {
                        this.pageListener.handle(scrollable);
                    }
                }
                if (this.keyState.wasGameKeyJustPressed(5) || this.keyState.wasJustPressed(6)) {
                    scrollable.scroll(1);
                    if (this.pageListener != null) {
                        this.pageListener.handle(scrollable);
                    }
                }
            }
            if (this.focused instanceof Adjustable) {
                Adjustable adjustable = (Adjustable) this.focused;
                // Adjustable changes continuously while the key is held, scaled by deltaTime.
                if (this.keyState.isGameKeyPressed(2) || this.keyState.wasJustPressed(4)) {
                    adjustable.advance(-deltaTime);
                    if (this.scrollListener != null) {
                        this.scrollListener.handle(adjustable);
                    }
                }
                if (this.keyState.isGameKeyPressed(5) || this.keyState.wasJustPressed(6)) {
                    adjustable.advance(deltaTime);
                    if (this.scrollListener != null) {
                        this.scrollListener.handle(adjustable);
                    }
                }
            }
        }
        // Handled after the keys and cleared even when no listener is set, so each queued action
        // is reported at most once.
        if (this.pendingAction != null) {
            if (this.updateListener != null) {
                this.updateListener.handle(this.pendingAction);
            }
            this.pendingAction = null;
        }
    }

    public float getTime() {
        return this.time;
    }

    /**
     * An Activatable row handles fire itself. Any other row, or null when nothing is selected,
     * goes to the item listener.
     */
    private void activateFocused() {
        Item focusedItem = getFocused();
        if (focusedItem instanceof Activatable) {
            ((Activatable) focusedItem).activate();
        } else {
            if (this.itemListener != null) {
                this.itemListener.handle((Selectable) focusedItem);
            }
        }
    }

    /**
     * A second call before the next advance replaces the first, so only the latest action is
     * delivered.
     */
    public void setPendingAction(Activatable item) {
        this.pendingAction = item;
    }
}
