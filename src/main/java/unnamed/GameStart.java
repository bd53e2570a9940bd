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
        // SIZE 64 gives 32.5.
        player.posX = (this.entityManager.SIZE / 2) + .5F;
        player.posY = (float) (this.entityManager.SIZE - 8);

        // Starting eight rows below the top, search for the ground; only a positive result moves
        // the player.
        int posY = this.entityManager.raycast((int)(player.posX + .1F), (int)player.posY, (byte)3, this.entityManager.SIZE);

        if (posY > 0)
        {
            // Stand one row above the hit; otherwise the player keeps SIZE - 8.
            player.posY = (float)(posY + 1);
        }

        // The particle system starts at the player's final spawn point.
        this.particleSystem.x = player.posX;
        this.particleSystem.y = player.posY;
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
                game.setScreen(new PauseMenu(this));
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
        game.setScreen(new DeathScreen());
    }
}
