package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Controls a tilemap: holds its grid size, the sprites placed on it, the blocks
 * attached to grid cells and the flags of each cell.
 */
public final class TileMapController implements EventHandler {
	/**
	 * The surface whose size is used to center the map.
	 */
	private GameContext surface=null;
	/**
	 * The number of rows and columns of the map in grid coordinates.
	 */
	public int rows, columns;
	/**
	 * The attached tilemap.
	 */
	public MapData tileMap = null;
	/**
	 * The attached renderer.
	 */
	public TileRenderer tileRenderer;
	/**
	 * An external listener that events are passed on to.
	 */
	public EventHandler listener=null;
	/**
	 * The entity manager that the entities of blocks are handed to.
	 */
	public EntityManager entityManager=null;
	/**
	 * A scroller used to scroll the map.
	 */
	public MapScroller scroller;
	/**
	 * Hashtable containing all the blocks of the map, keyed by their position.
	 */
	private Hashtable blocksByPosition;
	/**
	 * List containing all renderable sprites controlled by this instance.
	 */
	public MenuItems spriteList;
	/**
	 * 2d array containing all the renderable sprites that are within
	 * each grid coordinate
	 */
	private Vector[][] cellObjects;
	/**
	 * 2d array containing the flags set for each grid-cell
	 */
	private byte[][] cellFlags;

	/**
	 * The main constructor for the class.
	 * @param tileMap the Tilemap instance
	 * @param surface the surface the map is shown on
	 */
	public TileMapController(MapData tileMap, GameContext surface) {
		/*initialize variables*/
		this.tileRenderer = new TileRenderer(this);
		// Blocks, cell lists and flags stay null until addBlock or initGrid creates them.
		this.blocksByPosition = null;
		this.spriteList= new MenuItems(10);
		this.cellObjects= null;
		this.cellFlags = null;
		this.tileMap=tileMap;
		this.surface=surface;
		// Links the map back to this controller, so tileMap must not be null here.
		this.tileMap.controller=this;
		/*create the scroller*/
		this.scroller=new MapScroller(this);
	}

	/**
	 * initializes the grid size by the tilemap
	 */
	public final void initGrid () {
		// Without a map and layer the grid arrays stay null, and the cell and flag methods would
		// then throw.
		if(hasMap()==false)
			return;
		columns = this.tileMap.layer.getColumns();
		rows= this.tileMap.layer.getRows();
		/*
		 * setup the 2d arrays
		 */
		this.cellObjects= new Vector[columns][rows];
		this.cellFlags= new byte[columns][rows];
		/*set the renderer grid size*/
		this.tileRenderer.setGridSize(columns,rows);
	}

	/**
	 * Passes an event on to the attached listener.
	 * @param evt the event
	 */
	public final void handleEvent(Event evt) {
		try {
			// Exceptions from the listener are printed and swallowed so they never reach the
			// caller.
			if(this.listener!=null) listener.handleEvent(evt);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hasMap returns true if the tilemap and its layer exist
	 * @return true if the above objects exist, false if they do not exist
	 */
	public final boolean hasMap() {
		if(this.tileMap!=null&&this.tileMap.layer!= null) return true;
		return false;
	}

	/**
	 * returns true if the cell is in bounds
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return true if the cell lies within the grid
	 */
	public final boolean isValidCell(int x, int y) {
		// Only correct after initGrid has set columns and rows; before that both are 0 and every
		// cell is rejected.
		if(x<0|| y<0|| x>=columns|| y>=rows) return false;
		return true;
	}

	/**
	 * Registers the sprite with this instance: positions it on the map, adds it
	 * to every cell it covers and to the sorted sprite list.
	 * @param object the object to register
	 */
	public final void registerSprite(MapSprite object) {
		if (this.tileMap == null||object == null) return;
		// The sprite's own cell must lie on the grid, even though the cells its span reaches may
		// not.
		if(this.isValidCell (object.getPosition()[0], object.getPosition()[1]) == false) return;
		Point p;
		// When cellToPixel gives null the sprite keeps its current position but is still
		// registered.
		if ((p = this.tileMap.getPointAt(object.getPosition()[0], object.getPosition()[1])) != null) {
			object.setPosition(p.x+object.offsetX, p.y+object.offsetY);
		}
		/*
		 * First, just pull some data that we'll be using a lot
		 */
		int[] s = object.span;
		/*s[0]=w,s[1]=h*/
		int[] g = object.getPosition();
		/*g[0]=x,g[1]=y*/
		int[] w = new int[] { 1, 1 };
		/*step direction along x and y*/
		/*step backwards where the span is negative*/
		for (int i = 0; i < 2; i++) {
			// A negative span walks backwards: cell (5,5) with span (-2,1) covers x=5,4 at y=5. A
			// zero span covers no cell at all, but the sprite still joins the sorted list.
			if (s[i] < 0)
				w[i] = -1;
		}
		/*
		 * Next, loop through all the object's cells from x/y to (x+w)/(y+h)
		 */
		for (int x = g[0]; x != g[0] + s[0]; x += w[0]) {
			for (int y = g[1]; y != g[1] + s[1]; y += w[1]) {
				// Span cells that fall off the grid are skipped rather than rejected.
				if (this.isValidCell(x, y)) {
					this.addToCell(object, x, y);
				}
			}
		}
		this.addSpriteSorted(object);
	}

	/**
	 * Adds a renderable to the given grid coord vector, creating the vector
	 * if the cell has none yet.
	 * @param object the object to add
	 * @param x the grid x
	 * @param y the grid y
	 */
	private void addToCell(MapSprite  object, int x, int y) {
		Vector v; // the vector of all objects in cell [x][y]
		// Requires initGrid to have run; otherwise cellObjects is null.
		if ((v = this.getCellObjects(x,y)) != null) {
			v.addElement(object);
		}
		else {
			/* if that vector does not already exists, create it */
			v = new Vector(1,2);
			/* place the object inside the vector */
			v.addElement(object);
			/* and set the vector into the array in cordinates [x][y] */
			cellObjects[x][y]=v;
		}
	}

	/**
	 * Returns the cellObjects object for the given coordinate, does not return a cloned object.
	 * @param x the cell x position
	 * @param y the cell y position
	 * @return the vector at the given cell position.
	 */
	public final Vector getCellObjects(int x,int y) {
		// Gives null for a cell nothing has been added to; x and y must be in range.
		return this.cellObjects[x][y];
	}

	/**
	 * Removes the object from the sprite list
	 * @param object the object to remove
	 */
	public final void removeObject(Object object) {
		this.spriteList.remove(object);
	}

	/**
	 * Adds a sprite to be managed by the instance, ordering is done based on
	 *  the objects y value, then its x value
	 * @param sprite the sprite to add
	 */
	public final void addSpriteSorted(Renderable sprite) {
		/*If the list has nothing in it, append it and return*/
		if (this.spriteList.size == 0) {
			this.spriteList.add(sprite);
			return;
		}
		int[] first = sprite.getPosition();
		Renderable r = null;

		boolean added = false;
		/*Loop through all spriteList*/
		for (int i = 0; i < this.spriteList.size; i++) {
			// Elements are cast to Renderable, so the list must hold only Renderables.
			r = (Renderable) this.spriteList.keyAt(i);
			int[] second = r.getPosition();
			/*
			 * Insert before the first sprite with a greater y, or with an equal y
			 * and a greater x
			 */
			if (first[1] < second[1] || first[1] == second[1] && first[0] < second[0]) {
				this.spriteList.add(sprite, i);
				added = true;
				break;
			}
		}
		/*If no later sprite was found, append it*/
		if (added == false) {
			this.spriteList.add(sprite);
		}	
	}


	/**
	 * sets the viewport of the map
	 * @param x the new x position
	 * @param y the new y position
	 * @param width the new width
	 * @param height the new height
	 */
	public final void setViewport(int x, int y, int width, int height) {
		if (this.viewport == null) {
			this.viewport = new Rect();
		}
		// The Rect is created on first use and then reused.
		this.viewport.setSize(width, height);
		this.viewport.setPosition(x, y);
	}

	/**
	 * Centers the controlled map on the surface's centerpoint.
	 * @param x the center x of the object we're attempting to look at
	 * @param y the center y of the object we're attempting to look at
	 */
	public final void centerOn(int x, int y) {
		// Example: a 240x320 surface and target (100,100) give moveMap(20,60), putting the point
		// at (120,160).
		moveMap(this.surface.getWidth() / 2 - x, this.surface.getHeight()/ 2 - y);
	}

	/**
	 * Moves the map and all its sprites by the given amount.
	 * @param dx the change in x
	 * @param dy the change in y
	 */
	public final void moveMap(int dx, int dy) {
		/*move the tilemap*/
		this.tileMap.layer.move(dx,dy);
		// Needs a map with a layer. Sprites are moved by the same amount so they keep their place
		// relative to the tiles.
		Renderable sprite = null;
		/*move every sprite along*/
		for (int i = 0; i < this.spriteList.size; i++) {
			sprite = (Renderable) this.spriteList.keyAt(i);
			sprite.move(dx,dy);
		}
	}

	/**
	 * Adds a block and hands its entities to the entity manager.
	 * @param block the block to add
	 */
	public final void addBlock(MapBlock block) {
		if(this.blocksByPosition==null) this.blocksByPosition=new Hashtable();
		// The key is "x-y", e.g. "3-12". A block at a position already used replaces the earlier
		// one in the table, while the entities of both are handed to the manager.
		this.blocksByPosition.put((new StringBuffer()).append(block.x).append("-").append(block.y).toString(), block );
		Vector v=block.entities;
		/*Loop through the entities of the block and pass them through to the entity manager*/
		for (int i=0;i<v.size();i++) {
			// Requires entityManager to be set whenever a block is added.
			this.entityManager.add((Script) v.elementAt(i));
		}
	}
	/**
	 * Returns the block at the given grid coordinate.
	 * @param position the grid coordinate to select
	 * @return the block at the given location
	 */
	public final MapBlock getBlock(int[] position) {
		// A null position throws a NullPointerException; fewer than two elements throws here.
		if(position.length<2)throw new IllegalArgumentException();
		return getBlockAt(position[0],position[1]);
	}
	/**
	 * Returns the block at the given x, y position.
	 * @param x the x-position
	 * @param y the y-position
	 * @return the block at the given position, or null
	 */
	public final MapBlock getBlockAt(int x, int y) {
		if(blocksByPosition==null) return null;
		// Must build the key exactly as addBlock does, or lookups miss.
		return (MapBlock) blocksByPosition.get((new StringBuffer()).append(x).append("-").append(y).toString());
	}

	/**
	 * Activates the block at the given position. If no block is found,
	 * returns false.
	 * @param position the grid position
	 * @return true if a block exists at the position, false if not
	 */
	public final boolean activateBlock(int[] position) {
		MapBlock block;
		if((block=getBlock(position))!=null) {
			// Returns true only when a block exists at the position.
			block.activate(this.entityManager);
			return true;
		}
		return false;
	}

	/**
	 * Clears all the blocks from the controller.
	 */
	public final void clearBlocks() {
		if(blocksByPosition!=null) {
			/*loop through all the blocks and remove their entities from the entity manager*/
			Vector v=null;
			for (Enumeration values = this.blocksByPosition.elements();values.hasMoreElements();) {
				v=((MapBlock) values.nextElement()).entities;
				for (int i=0;i<v.size();i++) {
					// Entities leave the manager before the table is emptied; once cleared, there
					// is no way to find them again.
					this.entityManager.remove((Script) v.elementAt(i));
				}
			}
			this.blocksByPosition.clear();
		}
	}
	/**
	 * Sets the flags of all cells from the given grid, indexed [y][x].
	 * @param flagSet the flag grid to select from
	 */
	public final void setFlagsFromGrid(int[][] flagSet) {
		// flagSet rows are y and columns x; it must fit inside columns x rows, or setFlag throws.
		for(int y=0;y<flagSet.length;y++) {
			for(int x=0;x<flagSet[y].length;x++) {
				setFlag(x,y,flagSet[y][x]);
			}
		}
	}
	/**
	 * Sets the flag of the given cell
	 * @param x the x coordinate to select
	 * @param y the y coordinate to select
	 * @param flag the flag to set the value to
	 */
	public final void setFlag(int x,int y,int flag) {
		// Stored as a byte, so values outside -128..127 wrap: 200 is read back by getFlag as -56.
		this.cellFlags[x][y]=(byte)flag;
	}
	/**
	 * Returns the flag of the given cell.
	 * @param x the x coordinate to select
	 * @param y the y coordinate to select
	 * @return the flag of the cell
	 */
	public final int getFlag(int x, int y) {
		return this.cellFlags[x][y];
	}
	/**
	 * Renders the TileMap.
	 * @param g needs the graphics interface for this
	 */
	public final void render(Graphics g) {
		if(this.hasMap()) {
			final AnimatedTileMap hq= this.tileMap.layer;
			hq.drawLayer(g);
			// The sprites on the map, drawn over the tiles.
			this.tileRenderer.paint(g);
		}
	}

	/**
	 * Releases the grid, sprites and blocks for garbage collection.
	 */
	public final void reset() {
		// After reset, initGrid must run again before sprites or flags are used.
		this.cellObjects=null;
		this.cellFlags=null;
		this.tileRenderer.clear();
		this.spriteList.clear();
		// Runs before entityManager.clear so block entities are removed one by one while the
		// manager still holds them.
		this.clearBlocks();
		if (this.tileMap != null) {
			this.tileMap.release();
		}
		if (this.entityManager!= null){
			this.entityManager.clear();
		}
	}

	/**
	 * The viewport of the map.
	 */
	public Rect viewport = null;

	/**
	 * Decides whether a sprite may step onto a cell (MapSprite.setTile).
	 */
	public CellMoveChecker moveChecker = new CellMoveChecker(this);
}
