/*
 * Draws one battle sprite, either an opponent built from its data or a hero cropped from a sheet,
 * and can shake it sideways. onEvent starts a shake lasting a given number of paint calls. Each
 * paint steps the shake, counts the timer down, and calls update to clear it once the timer is
 * zero. getTotalAttack adds up the opponent's attack and its pending entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSprite extends Sprite2 {

	private Opponent monsterData;
    private int animationState;

    public CharacterSprite(BattleScreen background, Opponent characterData) {
       
    	super(background);
        monsterData = null;
        animationState = 0;
        image = characterData.getImage();
        if(image == null) {
            image = ResourceLoader.loadImage("/monster/m1.png");
        }
        width = image.getWidth();
        height = image.getHeight();
        monsterData = characterData;
        if(characterData != null) {
            setState(characterData.state);
            setAnimationState(characterData.state);
            speed = characterData.speed;
        }
    }

    public final void setAnimationState(int index) {
        animationState = RenderUtil.mask(index);
    }

    public final int getDisplayFrame() {
        return RenderUtil.unmask(animationState);
    }

    public CharacterSprite(BattleScreen background, int isA, int isS, int index, int col) {
 
    	 super(background);       
	        monsterData = null;
	        animationState = 0;
	        // The sheet name is hero followed by isA*2+isS, so isA=1 and isS=0 load
	        // /role/hero2.png.
	        Image image2 = ResourceLoader.loadImage((new StringBuffer()).append("/role/hero").append(isA * 2 + isS).append(".png").toString());
	      
	        // Crops the third quarter of the sheet's height across its full width; a 64-pixel-tall
	        // sheet gives rows 32 to 47.
	        image = Image.createImage(image2, 0, image2.getHeight() / 2, image2.getWidth(), image2.getHeight() / 4, 0); 
	        width = image.getWidth();
	        height = image.getHeight();
            setState(index);
            setAnimationState(col);
            monsterData = null;
     
    }

    // 重置抖动状态
    public final void update() {
        timer = 0;
        offsetX = 0;
        offsetY = 0;
        mode = 0;
    }
    
    // 开始抖动，持续指定帧数
    public final void onEvent(int duration) {
        mode = 3;
        period = 1;
        offsetX = 0;
        timer = duration;
    }
    
    // 计算总攻击力
    public final int getTotalAttack() {
        
    	if(monsterData == null) {
	    	return 0;
	    }
    	
        // Example: attack 10 with pending flags 2 and 3 gives 15.
        int total = monsterData.attack;
        
        for(int i = 0; i < pending.size(); i++) {
        	total += ((RecordData)pending.elementAt(i)).flags;
        }
        return total;
        
    }

    public final void paint(Graphics g) {
    	
        timestamp += 1;
        if(timer == 0) {
            update();
        }
        
        switch(mode)
        {
        case 3:
                    // With period 1, offsetX alternates 0, -3, 0, -3, so the sprite jitters three
                    // pixels left of x.
                    if(timestamp % period == 0L) 
                        offsetX = -3 - offsetX;
                    break;
        default:
                break;
        }
        
        // Only hero sprites get the shadow, centred under the sprite and vertically centred on
        // y=170.
        if(monsterData==null)
        	g.drawImage(context.shadowImage, x+(width-context.shadowImage.getWidth())/2, 170 - context.shadowImage.getHeight()/2, 20);
        
        g.setClip(x+offsetX, y + offsetY, width, height);
        
         
        g.drawImage(image, x  + offsetX, y+ offsetY,20);
        
        if(mode == 1)
            paintFrame(g);
    
        // The count drops after drawing, so onEvent(3) shows three shaken frames before the next
        // paint resets the shake.
        if(timer > 0)
            timer--;
        }
    	
    
}
