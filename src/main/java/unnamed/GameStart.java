package unnamed;

public class GameStart extends BaseGameScreen implements DamageListener, ToggleListener
{
    public GameStart()
    {
        super();

        this.loadComponents();

        Player player = this.playerController;

        player.reset();
        // Middle column of the world; adding .5 puts the player at the centre of the block, e.g.
        // mapWidth 128 gives 64.5.
        player.x = (this.level.mapWidth / 2) + .5F;
        player.y = (float) (this.level.mapWidth - 8);

        // Starting eight rows below the top, search for the ground; only a positive result moves
        // the player.
        int posY = this.level.raycast((int)(player.x + .1F), (int)player.y, (byte)3, this.level.mapWidth);

        if (posY > 0)
        {
            // Stand one row above the hit; otherwise the player keeps mapWidth - 8.
            player.y = (float)(posY + 1);
        }

        // The camera starts at the player's final spawn point.
        this.camera.cameraX = player.x;
        this.camera.cameraY = player.y;
    }

    public void show()
    {
        super.show();

        this.playerController.addListener(this);
    }

    public void hide()
    {
        super.hide();

        this.playerController.removeListener(this);
    }

    public void onToggle(Integer id, boolean enabled)
    {
        if (id.equals(KeyHandler.SOFT_RIGHT))
        {
            // Only the press edge opens the menu, so a held soft key does not stack PauseMenus.
            if (this.keys.wasJustPressed(KeyHandler.SOFT_RIGHT))
            {
                game.setState(new PauseMenu(this));
            }
        }
    }

    public void onRestore(byte amount)
    {
    }

    public void onDamage(byte amount, byte cause)
    {
        System.out.println("Damage " + amount);
    }

    public void onDeath(byte cause)
    {
        game.setState(new DeathScreen());
    }
}
