/*
 * Draws a short-lived battle effect sprite that moves and animates once per draw call, removing
 * itself from its BattleScreen when its lifetime runs out or the scene's subPhase is 0. The
 * constructor picks speed, direction, lifetime and frame timing by effectType. draw then moves the
 * position by speed times direction and shows one frame of a strip image by clipping to that frame
 * and shifting the image under the clip. Anchor 20 is Graphics.TOP | Graphics.LEFT.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteEffect extends Box{
    private Image image = null;
    private BattleScreen scene;
    private int frameSpan;
    /**
     * Number of draw calls before removal; type 5 uses Integer.MAX_VALUE, so only subPhase 0
     * removes it.
     */
    private int lifetime;
    private int speed;    
    private int frameCount;    
    private int effectType;    
    /**
     * dirX and dirY are -1, 0 or 1 and scale speed into a per-call step.
     */
    private int dirX;    
    private int dirY;   
    private int frameIndex;    
    
    public SpriteEffect(BattleScreen scene, int effectType, Image image) {
        super(0, 0);


        this.effectType = effectType;
        this.scene = scene;
        this.image = image;

        switch (this.effectType) {
            case 1:
            case 2:
                // Types 1 and 2 move diagonally down at 20 to 29 pixels a call, left for 1 and
                // right for 2, for 10 calls.
                this.speed = 20 + Math.abs(scene.random.nextInt() % 10);

                if (effectType == 1)
                    this.dirX = -1;
                else 
                    this.dirX = 1;


                this.dirY = 1;
                this.lifetime = 10;
                break;

            case 3:
                // Type 3 falls straight down at 2 or 3 pixels a call for 20 calls.
                this.speed = 2 + Math.abs(scene.random.nextInt() % 2);
                this.dirX = 0;
                this.dirY = 1;
                this.lifetime = 20;
                break;

            case 4:
                this.speed = 6;

                // pick a random direction that is not standing still
                while (dirX == 0 && dirY == 0) {
                    // nextInt() % 2 can be -1, 0 or 1, so any of the eight directions can come
                    // out.
                    this.dirX = scene.random.nextInt() % 2;
                    this.dirY = scene.random.nextInt() % 2;
                }

                this.frameSpan = 4;

                // Lasts 16 calls; starting at speed 6 and losing one every third call, it reaches
                // 1 at call 15.
                this.lifetime = frameSpan * 4;

                this.frameIndex = 0;

                break;

            case 5:
                this.speed = 0;
                this.dirX = 0;
                this.dirY = 0;

                this.frameSpan = 2;

                this.lifetime = Integer.MAX_VALUE;

                this.frameIndex = 0;

                break;

            case 6:
                this.speed = 0;
                this.dirX = 0;
                this.dirY = 0;

                this.frameSpan = 1;

                this.frameIndex = 0;

                this.lifetime = 50;

                break;
                
            case 7:
                this.speed = 0;
                this.dirX = 0;
                this.dirY = 0;

                this.frameSpan = 1;

                this.frameIndex = 0;

                this.lifetime = 20;

                break;
        }
    }

    public final void draw(Graphics g) {
        this.frameCount++;
        // frameCount is raised first, so lifetime 10 draws on calls 1 to 10 and is removed on call
        // 11.
        if (this.scene.subPhase == 0 || this.frameCount > this.lifetime) {
            this.scene.removeEffect(this);
            return;
        }

        x += this.speed * this.dirX;
        y += this.speed * this.dirY;

        // Three frames sit side by side and play 0, 1, 2 (held for calls 3 to 8), 1, 0, offset by
        // the scene's shake; calls 11 to 20 draw nothing until removal.
        if (this.effectType == 7) {
            if (this.frameCount <= 1) 
                this.frameIndex = 0;
            else if (this.frameCount <= 2) 
                this.frameIndex = 1;
            else if (this.frameCount <= 8) 
                this.frameIndex = 2;
            else if (this.frameCount <= 9) 
                this.frameIndex = 1;
            else if (this.frameCount <= 10) 
                this.frameIndex = 0;

            if (this.frameCount <= 10) {
                g.setClip(x + this.scene.shakeX, 
                                y + this.scene.shakeY, 
                                this.image.getWidth() / 3, 
                                this.image.getHeight());

                // Shifting the image left by frameIndex thirds of its width inside a
                // one-third-wide clip shows just that frame; e.g. width 90 and frame 2 draw at x -
                // 60.
                g.drawImage(this.image, 
                                  x - this.frameIndex * this.image.getWidth() / 3 + 
                                  this.scene.shakeX, 
                                  y + this.scene.shakeY, 
                                  20);
                return;
            }
            return;
        } else if (this.effectType == 5 || this.effectType == 6) {
            // Types 5 and 6 centre a two-frame strip on x, y and alternate the frame on every
            // call.
            g.setClip(x - this.image.getWidth() / 4, 
                            y - this.image.getHeight() / 2, 
                            this.image.getWidth() / 2, 
                            this.image.getHeight());

            g.drawImage(this.image, 
                              x - this.frameIndex * this.image.getWidth() / 2 - 
                              this.image.getWidth() / 4, 
                              y - this.image.getHeight() / 2, 
                              20);

            this.frameIndex++;

            if (this.frameIndex >= 2)this. frameIndex = 0;
            return;
        } else if (this.effectType == 4) {
            g.setClip(x, y, this.image.getWidth(), this.image.getHeight());
            g.drawImage(this.image, x, y, 20);

            // slow down every third frame
            if (this.frameCount % 3 == 0)
                this.speed--;

            if (this.speed < 0) 
                this.speed = 0;
            return;
        } else if (this.effectType == 3) {
            // Odd calls show the right half of the strip and even calls the left half.
            g.setClip(x, y, this.image.getWidth(), this.image.getHeight());

            g.drawImage(this.image, 
                              x - Math.abs(this.frameCount % 2) * this.image.getWidth() / 2, 
                              y, 
                              20); 
            return;
        }
        // Types 1 and 2, and any other type, draw the whole image at x, y.
        g.setClip(x, y, this.image.getWidth(), this.image.getHeight());
        g.drawImage(this.image, x, y, 20);
    }
}
