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
        player.x = (this.entityManager.mapWidth / 2) + .5F;
        player.y = (float) (this.entityManager.mapWidth - 8);

        // Starting eight rows below the top, search for the ground; only a positive result moves
        // the player.
        int posY = this.entityManager.raycast((int)(player.x + .1F), (int)player.y, (byte)3, this.entityManager.mapWidth);

        if (posY > 0)
        {
            // Stand one row above the hit; otherwise the player keeps mapWidth - 8.
            player.y = (float)(posY + 1);
        }

        // The particle system starts at the player's final spawn point.
        this.particleSystem.cameraX = player.x;
        this.particleSystem.cameraY = player.y;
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
            if (this.cameraController.wasJustPressed(KeyHandler.SOFT_RIGHT))
            {
                game.setState(new PauseMenu(this));
            }
        }
    }

    public void onEvent(byte event)
    {
    }

    public void onDamage(byte meta, byte damage)
    {
        System.out.println("Damage " + meta);
    }

    public void onDeath(byte deathCause)
    {
        game.setState(new DeathScreen());
    }
}
