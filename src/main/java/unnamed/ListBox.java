/*
 * A scrolling list widget that shows labelled items keyed by integers, tracks a 1-based selection,
 * and reports moves and choices to its menu as events numbered from baseEventId. keyList keeps the
 * keys as decimal strings in insertion order, and itemMap maps each string to its ListItem. The
 * visible window is derived from the selection as selectedIndex minus scrollOffset minus one.
 * onFocusGained captures the canvas key array and starts auto-repeat for a held direction, and
 * onFocusLost acts on the keys and stops it. paint repeats held moves and draws rows, counter,
 * arrows and cursor, and the pointer handlers reuse the same row geometry.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListBox extends Widget {

    private long tickCount;
    private Font font = null;
    private int itemCount;
    private int visibleRows;
    /**
     * Padding order is top, right, bottom, left: 0 and 2 shrink the usable height, 3 offsets the
     * labels, and 1 and 3 narrow the hit rows.
     */
    private int[] padding = new int[4];
    private Hashtable itemMap;
    private int rowHeight;
    /**
     * selectedIndex is 1-based; scrollOffset is the 0-based row of the selection inside the
     * visible window.
     */
    private int selectedIndex;
    private int scrollOffset;
    private long lastMoveTick;
    private int repeatInterval;
    private ListCursor cursor;
    public int cursorX;
    private int baseEventId;
   
    private boolean scrolling = false;
    private int labelMarginX = 6;
    private int labelMarginY;
    /**
     * Held flags for up, down, page up and page down, in that order.
     */
    private boolean[] keyHeld;
    /**
     * onFocusGained replaces this with the canvas's own array, which onFocusLost and onRelease
     * then read and write.
     */
    private boolean[] keyStates;
    /**
     * The cursor is painted only while this is true, and paint clears it at the end.
     */
    public boolean needsRedraw;
    public boolean showPageNumber;
    
    public boolean useHighlightColor = true; // 选中的可用项是否使用高亮色
    private int pageColorR = 255, pageColorG = 255, pageColorB = 255;
    private int textColorR = 150, textColorG = 150, textColorB = 150;  // 不可用项的颜色
    private int selectedColorR = 251, selectedColorG = 236, selectedColorB = 3; 
    
    private MenuItems keyList; 
    // 按顺序保存各项的键

    public ListBox(Rect layout, int[] padding, int baseEventId) {
        super(layout);        
        int h = layout.height;
        // Null padding means 17 on every side; an array whose length is not four leaves all
        // padding at zero.
        if(padding == null) {
       
            for(int i = 0; i < this.padding.length; i++) {
                this.padding[i] = 17;
            }
        }
        else if(padding.length == 4) {
            for(int j = 0; j < this.padding.length; j++) {
                this.padding[j] = padding[j];
            }
        }
         
        font = Font.getDefaultFont();
        // k rows of font height fit in the usable height, and l is the gap left over per row.
        // Height 200, padding 17 and font 16 give 166/16 = 10 rows with gap 0, so rowHeight is 16
        // and visibleRows is 10. The usable height must be at least one font height, or the
        // division by k fails.
        int k = ((h - this.padding[0]) - this.padding[2]) / font.getHeight();
        int l = (((h - this.padding[0]) - this.padding[2]) / k - font.getHeight());
        if(l * k > font.getHeight()) {
            k++;
            l = ((h - this.padding[0]) - this.padding[2]) / k - font.getHeight();
        }
        lastMoveTick = 0L;
        tickCount = 0L;
        repeatInterval = GameConfig.repeatInterval;
        this.baseEventId = baseEventId;
        itemCount = 0;
        // The cursor sits three pixels left of the list's left edge.
        cursorX = -3;
        scrollOffset = 0;
        selectedIndex = 1;
        itemMap = new Hashtable();
        keyList = new MenuItems();
         
	  
        rowHeight = l + font.getHeight();
        keyHeld = new boolean[4];
        labelMarginY = 4 + font.getHeight();
        visibleRows = ((h - this.padding[0]) - this.padding[2]) / rowHeight;
        keyStates = new boolean[11];
        cursor = new ListCursor();
        needsRedraw = true;
    }

    public ListBox(Rect layout, int[] padding, int rowGap, int baseEventId) {
        super(layout); 
  
        showPageNumber=false;
        lastMoveTick = 0L;
        tickCount = 0L;
        repeatInterval = GameConfig.repeatInterval;
        this.baseEventId = baseEventId;
        itemCount = 0;
        cursorX = -3;
        visibleRows = 0;
        scrollOffset = 0;
        selectedIndex = 1;
        itemMap = new Hashtable();
        font = Font.getDefaultFont();
        keyList = new MenuItems();
        
         
        // Here the caller sets the gap between rows directly instead of deriving it from the
        // height.
        rowHeight = rowGap + font.getHeight();
        keyHeld = new boolean[4];
        for(int i = 0; i < 4; i++) {
            keyHeld[i] = false;
        }

        if(padding == null) {
            for(int i = 0; i < this.padding.length; i++) {
                this.padding[i] = 17;
            }
        }
        else if(padding.length == 4) {
            for(int j = 0; j < this.padding.length; j++) {
                this.padding[j] = padding[j];
            }
        }
   
        labelMarginY = 3 + font.getHeight();
        visibleRows = ((layout.height - this.padding[0]) - this.padding[2]) / rowHeight;        
        keyStates = new boolean[11];
        scrolling = false;
        cursor = new ListCursor();
        needsRedraw = true;
    }

    public final void addItem(int key, String label, boolean enable) {//添加项（带可用标志）
        // The key string is placed at position itemCount; in itemMap, adding a key again replaces
        // its ListItem.
        keyList.add((new StringBuffer()).append(key).append("").toString(), itemCount);
        itemCount++;
       
        ListItem item = new ListItem(label,enable);
        itemMap.put((new StringBuffer()).append(key).append("").toString(), item);
    }
     
    public final void addItem(int key, String label) {//添加项
        keyList.add((new StringBuffer()).append(key).append("").toString(), itemCount);
        itemCount++;
       
        ListItem item = new ListItem(label);
        itemMap.put((new StringBuffer()).append(key).append("").toString(), item);
    }
     
    public final int getSelectedId() {
    	// Returns the selected key, or -1 when that item is disabled.
    	if(((ListItem)itemMap.get(keyList.keyAt(selectedIndex - 1))).enabled)
    		return Integer.parseInt((String)keyList.keyAt(selectedIndex - 1));
    	else
    		return -1;
    }
    public final String getSelectedText() {
    	// A disabled selection yields -1, so this returns null unless an enabled item is keyed -1.
    	ListItem item = (ListItem)itemMap.get((new StringBuffer()).append(getSelectedId()).append("").toString());
    	if(item != null && item.enabled)
    		return item.label;
    	else 
    		return null;
    }
    
    public final int getSelectedKey() {
    	// Unlike getSelectedId, this returns the key even for a disabled item.
    	return Integer.parseInt((String)keyList.keyAt(selectedIndex - 1));
    }
    
    public final void clear() {//清除
        itemCount = 0;
        scrollOffset = 0;
        selectedIndex = 1;
        itemMap.clear();
        keyList.clear();
    }
    
    private void pageDown() {//下一页
        // When everything fits, it jumps to the last item and returns without sending the move
        // event.
        if(itemCount<=visibleRows){
	        selectedIndex=itemCount;	
	    	scrollOffset=itemCount-1;
	    	return;
	    }else{
	    
	        // Moving a full page keeps the window full only if at least
	        // 2*visibleRows-scrollOffset-1 items follow the selection; otherwise it jumps to the
	        // last item on the bottom row. With 25 items, 10 rows, and selection 3 on row 2: 22 is
	        // not below 17, so the selection becomes 13 and the window starts at index 10. Next
	        // time 12 is below 17, giving selection 25 on row 9.
	        if(itemCount-selectedIndex<2*visibleRows-scrollOffset-1){
				selectedIndex=itemCount;
				scrollOffset=visibleRows-1;	
			}else{	
	        	selectedIndex+=visibleRows;
			}
	     
	    }
        
        menu.handleEvent(new Event(baseEventId + 2, 0, this));
    }
    
    private void pageUp() {//上一页
        if(itemCount<=visibleRows){
	        selectedIndex=1; 	
	    	scrollOffset=0;	
	    	return;
	    }else{
	        // Within a page of the top, the selection snaps to item 1; otherwise it moves up a
	        // page and keeps its row, so 25 with 10 rows becomes 15.
	        if(selectedIndex-visibleRows<visibleRows){
    	    	selectedIndex=1;
    	    	scrollOffset=0;
    		}else{
    			selectedIndex-=visibleRows;
			}
	    
	    }
        menu.handleEvent(new Event(baseEventId + 2, 0, this));
    
    }

    private void moveDown() {//向下选择一项
        // Past the last item it wraps to the first, and the increment below raises scrollOffset -1
        // to 0.
        if(selectedIndex != itemCount){
            selectedIndex++;
        }else{
        	selectedIndex=1; 
        	scrollOffset=-1;	
        }
        // The selection moves down the window until it reaches the bottom row; after that the
        // window scrolls instead.
        if(scrollOffset != visibleRows-1){
            scrollOffset++;
        } 
        menu.handleEvent(new Event(baseEventId + 2, 0, this));
    }
    
    private void moveUp() {//向上选择一项
        if(selectedIndex != 1){
            selectedIndex--;
        }else{
        	// Wrapping to the last item sets scrollOffset one past the bottom row, and the
        	// decrement below brings it back. With 10 rows and 25 items that gives row 9; with 4
        	// items it gives row 3.
        	selectedIndex=itemCount; 
        	if(itemCount>visibleRows){
	        	scrollOffset=visibleRows;
	        }else{
	        	scrollOffset=itemCount;
	        }	
        }        
        if(scrollOffset != 0){
            scrollOffset--;
        } 
        menu.handleEvent(new Event(baseEventId + 2, 0, this));
    }
    
    private int getFirstVisibleIndex() {
    	// 0-based index of the top visible item; selection 13 on row 2 gives 10.
    	return selectedIndex-scrollOffset-1;
    }

    public final boolean isSelectable() {
        return true;
    }
     
    public final boolean isScrollable() {
        return true;
    }
    
    public final void selectById(int key){ 
    	//选中指定键的项并调整滚动位置
    	if(itemMap.containsKey((new StringBuffer()).append(key).append("").toString())){	
    		selectedIndex = keyList.indexOf((new StringBuffer()).append(key).append("").toString())+1;
    		// When a full page follows the selection, the offset computed below is at most zero
    		// and clamps to 0, so the item goes on the top row; otherwise the last item lands on
    		// the bottom row. With 25 items and 10 rows, position 5 gets row 0, and position 20
    		// gets 10-5-1 = 4, showing items 16 to 25. An unknown key leaves everything unchanged.
    		if(selectedIndex+visibleRows<=itemCount){		
    			scrollOffset = visibleRows-(itemCount-selectedIndex);
    			if(scrollOffset<0){
    				scrollOffset=0;
    			}else{
    				if(scrollOffset>visibleRows-1){
    					scrollOffset=itemCount-visibleRows;
    				}	
    			}
    		}else{
    			scrollOffset = Math.min(visibleRows, itemCount)-(itemCount-selectedIndex)-1;
    		}
    	} 
    }
    
    public final void replaceItem(int key, String newLabel) { //替换指定项的标签
    	if(itemMap.containsKey((new StringBuffer()).append(key).append("").toString())){		
    		itemMap.remove((new StringBuffer()).append(key).append("").toString());
    		// A fresh ListItem is built from the label alone, so the old item's enabled flag and
    		// colour are not carried over; the key keeps its place in keyList.
    		ListItem item3 = new ListItem(newLabel);
    		itemMap.put((new StringBuffer()).append(key).append("").toString(), item3);
    	}
    }
    
    public final Point getItemBounds(int vid) { //获取指定项左上角的坐标，不在可见范围内时返回null
		Point offset= new Point();
    	if(itemMap == null||itemMap.size()==0){
    		return null;
        } 
    	if(itemMap.containsKey((new StringBuffer()).append(vid).append("").toString())){		
			 	// Only rows in the current window are searched, so an item scrolled out of view
			 	// yields null, the same as an unknown key.
			 	for(int i=getFirstVisibleIndex();i<Math.min(getFirstVisibleIndex()+visibleRows,itemCount);++i){
		 		  if( keyList.keyAt(i).equals((new StringBuffer()).append(vid).append("").toString())){
		 				  // The point is the label's top-left: left padding in from layout.x, and
		 				  // the row's place in the window times rowHeight below the top padding.
		 				  offset.set(layout.x+padding[3], layout.y + padding[0]+(i-getFirstVisibleIndex())*rowHeight);
		 				  return offset;
		 		  } 
		  	}
		}else { 
			return null;  
		}
		return null;
 
  }
    public final void setItemColor(int key,int color){

    	if(itemMap.containsKey((new StringBuffer()).append(key).append("").toString())){		
    		ListItem  item= (ListItem)itemMap.get((new StringBuffer()).append(key).append("").toString());
    	
    		// This colour is used for enabled rows that are not highlighted, including the
    		// selected row when useHighlightColor is false.
    		item.color=color;
    	}
    }

    public final void onFocusGained(int direction) {//获得焦点  
        scrolling = true;	   
        // Keys 4, 5 and 7 send baseEventId+0 and skip the repeat setup.
        keyStates=menu.canvas.keyStates;
        if(keyStates[5]||keyStates[7]
            ||keyStates[4]){
            
            menu.handleEvent(new Event(baseEventId + 0, 0, this));
            return;        
        }

        // Only the first held direction is recorded, and paint repeats it while scrolling stays
        // true.
        if(keyStates[0]){
            lastMoveTick = tickCount;//向上移动按键按下
            keyHeld[0] = true;
            return;
        }
        if(keyStates[1]){
            lastMoveTick = tickCount;//向下移动按键按下
            keyHeld[1] = true;
            return;
        }
        if(keyStates[2]){
            lastMoveTick = tickCount;//向左移动按键按下
            keyHeld[2] = true;
            return;
        }
     
        if(keyStates[3]){
        	lastMoveTick = tickCount;//向右移动按键按下
            keyHeld[3] = true;
            return;
        }   
    }

    public final void onFocusLost(int direction) {//失去焦点
     
        // With scrolling off, the next paint clears the held flags and stops repeats.
        scrolling = false; 
        
        // Keys 4, 5 or 7 send baseEventId+1 and key 6 sends baseEventId+3; a direction key moves
        // once, checked in the same order as in onFocusGained. Until onFocusGained has run, the
        // array read here is the constructor's own, with every entry false.
        if(keyStates[5]||keyStates[7]
                ||keyStates[4]){      
                menu.handleEvent(new Event(baseEventId + 1, 0, this));
         
            return;        
         }else if(keyStates[6]){
       
            menu.handleEvent(new Event(baseEventId + 3, 0, this));
       
            return;        
         }else if(keyStates[0]){ 
            moveUp();
	        return;
	    }else if(keyStates[1]){
            moveDown();
            return;
        }else if(keyStates[2]){
            pageUp();
            return;
        }else if(keyStates[3]){
            pageDown();
			return;
        }  
        return;        
    }
   
    public final void paintWithKeys(boolean[] keys, Graphics g) {
            // Only schedules the cursor for the next paint; keys and g are not used.
            needsRedraw = true;
            return;
    }
  
    public final void paint(Graphics graphics) {
        // tickCount restarts from 1 after reaching Integer.MAX_VALUE; it drives both the repeat
        // timing and the arrow bobbing.
        if(tickCount == 2147483647L)
            tickCount = 0L;
        tickCount++;
        
        RenderUtil.drawFramedBox(graphics,layout);
     
    	if(scrolling  && (keyHeld[0] || keyHeld[1] || keyHeld[2] || keyHeld[3])) {
            // tickCount has already moved past lastMoveTick, so with repeatInterval 5 the first
            // repeat comes five paints after the press and then every five. repeatInterval must
            // not be zero.
            if((tickCount - lastMoveTick) % repeatInterval == 0L)
                if(keyHeld[0])
                    moveUp();
                else if(keyHeld[1])
                    moveDown();
                else if(keyHeld[2])//快速向上移动
                    pageUp();
                else if(keyHeld[3])//快速向下移动
                    pageDown();
	    } else {  
	        for(int i = 0; i < 4; i++)
	        keyHeld[i] = false;//清除按住状态
	        lastMoveTick = 0L;
	        
    	}
    	
        // When all rows fit, items are drawn from index 0, and the counter appears only when
        // showPageNumber is set.
        if(itemCount<=visibleRows){	
    		// 若项目总数不超过可显示行数，则显示全部项目，否则只显示可显示行数的项目
    		
    		if(showPageNumber) {
    			graphics.setColor(pageColorR,pageColorG,pageColorB);
        		// The counter reads selection/total, anchored TOP|RIGHT, labelMarginX in from the
        		// right edge and labelMarginY up from the bottom.
        		graphics.drawString((new StringBuffer()).append(selectedIndex).append("/").append(itemCount).toString(), layout.x +layout.width- labelMarginX, layout.y + layout.height - labelMarginY,24); 	
    		}
    		
	    	for(int idx = 0; idx < itemCount; ++idx) {
	            if(selectedIndex == idx+1){
	                cursor.setPosition(layout.x + cursorX,layout.y + padding[0] + idx * rowHeight);
	                
	                // Disabled rows are always grey; the selected enabled row uses the highlight
	                // colour unless useHighlightColor is false, in which case it keeps its own
	                // colour.
	                if(!((ListItem)itemMap.get(keyList.keyAt(idx))).enabled){
	                    graphics.setColor(textColorR, textColorG, textColorB);
	                }else if(useHighlightColor)
	                   
	                   graphics.setColor(selectedColorR,selectedColorG,selectedColorB);
	                else
	                	graphics.setColor(((ListItem)itemMap.get(keyList.keyAt(idx))).color);
	                
	                graphics.drawString(((ListItem)itemMap.get(keyList.keyAt(idx))).label, 
	                		layout.x + padding[3], layout.y + padding[0] + idx * rowHeight,20);
	           		// The cursor was moved to this row above, but it is drawn only while
	           		// needsRedraw is set.
	           		if(needsRedraw)
	           		cursor.paint(graphics);  
	            } else {
	            	
	            
	            	if(!((ListItem)itemMap.get(keyList.keyAt(idx))).enabled){
	                    graphics.setColor(textColorR, textColorG, textColorB);
	                }else
	                	graphics.setColor(((ListItem)itemMap.get(keyList.keyAt(idx))).color);
	          
	                graphics.drawString(((ListItem)itemMap.get(keyList.keyAt(idx))).label, 
	                		layout.x + padding[3], layout.y + padding[0] + idx * rowHeight,20);
	                
	            }
	        }
	    }else{
	   
	    	 
	    	
	        // When the list overflows, the counter is always shown, and arrows mark items hidden
	        // above or below.
	        graphics.setColor(pageColorR,pageColorG,pageColorB);
	        
	    	graphics.drawString((new StringBuffer()).append(selectedIndex).append("/").append(itemCount).toString(), layout.x +layout.width- labelMarginX, layout.y + layout.height - labelMarginY,24); 	
	    	int wavy=0;
	    	if((getFirstVisibleIndex())!=0){
	    	    // The bob offset 6 + (tickCount mod 9)/3 cycles through 6, 7 and 8, holding each
	    	    // for three ticks; the hit tests compute it the same way.
	    	    wavy=(int)(6L + tickCount % 9L / 3L);
	    		graphics.drawImage(UiImages.arrowUp, layout.x+layout.width/2-UiImages.arrowUp.getWidth()/2,layout.y+wavy, 20);
	    	}
	    
	    	if((getFirstVisibleIndex()+ visibleRows)<itemCount){
    	   	    wavy=(int)(6L + tickCount % 9L / 3L);
	    		graphics.drawImage(UiImages.arrowDown, layout.x+layout.width/2-UiImages.arrowUp.getWidth()/2,
	    				layout.y+layout.height-wavy-UiImages.arrowDown.getHeight(), 20);
	    	}
	    	
	    	// Rows are placed by their distance from the first visible item, so the window's top
	    	// item is drawn at the top padding.
	    	for(int idx = getFirstVisibleIndex(); idx < Math.min(getFirstVisibleIndex()+ visibleRows,itemCount); ++idx){
	            if(selectedIndex == idx+1){
	                cursor.setPosition(layout.x + cursorX,layout.y + padding[0] + (idx-getFirstVisibleIndex()) * rowHeight);
	             
	                if((!((ListItem)itemMap.get(keyList.keyAt(idx))).enabled)){
	                    graphics.setColor(textColorR, textColorG, textColorB);
	                }else if(useHighlightColor)
	                   
	                   graphics.setColor(selectedColorR,selectedColorG,selectedColorB);
	                else
	                	graphics.setColor(((ListItem)itemMap.get(keyList.keyAt(idx))).color);
	                graphics.drawString(((ListItem)itemMap.get(keyList.keyAt(idx))).label, 
	                		layout.x + padding[3], layout.y + padding[0] + (idx-getFirstVisibleIndex()) * rowHeight,20);
	          
	                if(needsRedraw)
	                cursor.paint(graphics);
	            } else {
	            	
	            
	            	if(!((ListItem)itemMap.get(keyList.keyAt(idx))).enabled){
	              
	                    graphics.setColor(textColorR, textColorG, textColorB);
	           
	                }else
	                	graphics.setColor(((ListItem)itemMap.get(keyList.keyAt(idx))).color);
	          
	                graphics.drawString(((ListItem)itemMap.get(keyList.keyAt(idx))).label, 
	                		layout.x + padding[3], layout.y + padding[0] + (idx-getFirstVisibleIndex()) * rowHeight,20);
	                
	            }	  
	        }	    
		}
        
        // Because this is cleared after every paint, the cursor shows only on the first paint
        // after construction or after paintWithKeys.
        needsRedraw = false;
    }
    
    
    
    private boolean hitUpArrow(int mx, int my) {
	    
    	if(getFirstVisibleIndex()!=0){
    	    // The hit box follows the arrow's current bob position and is tested only while the
    	    // arrow is drawn.
    	    int wavy=(int)(6L + tickCount % 9L / 3L);
    	    return  pointInRect(mx,my,layout.x+layout.width/2-UiImages.arrowUp.getWidth()/2,layout.y+wavy,UiImages.arrowUp.getWidth(),UiImages.arrowUp.getHeight());
    	}else{         
	        return false;
	    }

	}

    private boolean hitDownArrow(int mx, int my) {
	    
    	if((getFirstVisibleIndex()+ visibleRows)<itemCount){
    	    int wavy=(int)(6L + tickCount % 9L / 3L);
    	    return  pointInRect(mx,my,layout.x+layout.width/2-UiImages.arrowUp.getWidth()/2,layout.y+layout.height-wavy-UiImages.arrowDown.getHeight(),UiImages.arrowDown.getWidth(),UiImages.arrowDown.getHeight());
    	}else{         
	        return false;
	    }

	}
    
	
    /**
     * Returns the 0-based index of the item under the point, or -1; each row is rowHeight tall and
     * runs from the left padding to width minus the right padding.
     */
    private int hitItemIndex(int mx, int my) {
	    
	   if(itemCount<=visibleRows){	
	        for(int idx = 0; idx < itemCount; ++idx){
	            if(pointInRect(mx,my,
		    		layout.x+padding[3], layout.y + padding[0] + idx * rowHeight,width-padding[1]-padding[3],rowHeight)){
	            	return idx;
                }
            } 
        }else{
        	for(int idx =getFirstVisibleIndex(); idx < Math.min((getFirstVisibleIndex()+visibleRows),itemCount); ++idx){
	            if(pointInRect(mx,my,
			    		layout.x+padding[3], layout.y + padding[0] + (idx-getFirstVisibleIndex()) * rowHeight,width-padding[1]-padding[3],rowHeight)){
	            	
	            	return idx;

	            }
            }
        }
	    
	    return -1;
	}
	
   
    
    public final void onPress(int x, int y) {   
   	   if(isCursorInside())
        {
	       int tmp=hitItemIndex(x,y);
		   if(tmp<0)
		       return;
	       // Putting the tapped item on its current row keeps the window still; then baseEventId+0
	       // is reported.
	       scrollOffset=tmp-getFirstVisibleIndex();
		    selectedIndex = tmp+1;  
      
		    menu.handleEvent(new Event(baseEventId + 0, 0, this));
        }
   
    }

    public final void onRelease(int x, int y) {   	
      if(isCursorInside())
        {
            // Tapping an arrow pages the list; releasing on a row sends baseEventId+1.
            if(hitUpArrow(x,y)){
                pageUp();
                return;
            }
            if(hitDownArrow(x,y)){
                pageDown();
                return;
            }
	       int tmp=hitItemIndex(x,y);  
		   if(tmp>=0){ 
		     	menu.handleEvent(new Event(baseEventId + 1, 0, this));
            }else{
			    return;
            }
        }else { 
    	  // Outside the list, unless isFreeAt reports the spot free, it sends baseEventId+3 and
    	  // hands the key array to the menu with key 6 set.
    	  if(!isFreeAt(x,y)){
    		menu.handleEvent(new Event(baseEventId + 3, 0, this));
    		keyStates[6]=true;
	
    		this.menu.handleKeys(keyStates);
    	  }
        } 
    }

    public final void onDrag(int x, int y) {
        if(isCursorInside())
        {
        	int tmp=hitItemIndex(x,y);
        	if( tmp<0)
        		return;
            // Dragging moves the selection with the pointer without sending any event.
            scrollOffset=tmp-getFirstVisibleIndex();
            selectedIndex =tmp+1;
 
        } 
    }	
  
    
   
}
