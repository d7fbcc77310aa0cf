package com.zenvevo.meat;

import java.util.Hashtable;

public class World{
	
	
	
	
	private int[] limits;
	
	//head of the doubly linked list of permanent sprites
	//(linked through scrollables[3] and scrollables[4])
	private Sprite permanent_root;

	private Sprite visibleRoot;
	private Segment segment;
	private View view;
	private byte itemsID=0;
	private long lastUpdated;
	private long lastCollisionCheck;
	private int segAmount = 2;
	
	public int[] startLocation = new int[]{0,0};
	
	public String name = "";
	
	public Hashtable parameters;
	public int max_channel=0;
	
	public World(int ax1, int ay1) {
		this(ax1, ay1, (int)(500), 2);
	}
	
	public World(int ax, int ay, int asegmentSize, int asegAmount) {
		 limits = Movie.createRect(0, 0, ax, ay);
		 segmentSize = asegmentSize;
		 Segment.count = 0;
		int[] ar2 = { 0, 0, ax, ay }; 
		segment = new Segment(ar2, segmentSize, asegAmount, this);
	}
	
	 int segmentSize;
	
	
	
	/**
	 * Adding sets flag 8192, raises max_channel and binds the world, but does not link the sprite
	 * into the permanent list; the instance makePermanent does that. Removing unlinks first,
	 * because removePermanent only acts while flag 8192 is still set; clearing the flags first
	 * would leave the sprite linked.
	 */
	static final  void makePermanent(Sprite atru,World world,boolean addtotr) {
		
		if (addtotr) {
			atru.flags = (short)(atru.flags|8192);
			if(atru.channel>world.max_channel){
				world.max_channel = atru.channel;
			}
			atru.initScrollable();
			
			atru.world = world;
			
		}
		else{
			if (world != null) {
				world.removePermanent(atru); 
			}
			
			atru.flags = (short)(atru.flags&-16385);
			atru.flags = (short)(atru.flags&-8193);
			
			
			
		}
	}
	
	
	
	/**
	 * The list is doubly linked, with scrollables[3] as next and scrollables[4] as previous. A
	 * sprite without flag 8192 is left untouched. When the head is removed, its next becomes
	 * permanent_root.
	 */
	private final void removePermanent(Sprite todel) {
		if ((todel.flags&8192)>0) {
			Sprite[] scroll = todel.scrollables;
			
			if (scroll[4] != null) {scroll[4].scrollables[3] = scroll[3];}
			else {permanent_root = scroll[3]; if (permanent_root != null) {permanent_root.scrollables[4] = null;}}
			
			if (todel.scrollables[3] != null) {scroll[3].scrollables[4] = scroll[4];}
		}
	}
	
	
	//removes a Sprite from World
	static final void removeSprite(Sprite sprite)
	{
		// Clears every non-null segment slot from the end, decrementing num_segments once per slot
		// cleared.
		int X = (sprite.segments.length)-1;
		while (X>=0) {
			Segment tagSprite = (Segment)sprite.segments[X];
			if(tagSprite!=null){
				tagSprite.removeSprite(sprite);
				sprite.segments[X] = null;
				sprite.num_segments = sprite.num_segments-1;
			}
			X = X-1;
		}
		World.makePermanent(sprite, (World)sprite.world, false);
	}
	
	
	
	
	

	
	
	
	

	public void addItem(Sprite newItem) {
		if(newItem.channel>max_channel){
			max_channel = newItem.channel;
		}
		if(newItem.observer!=null){
			newItem.observer.addToWorld(newItem,this);
		}
		newItem.calculateLimits();
		segment.addItem(newItem);
	}
	
	
	
	boolean checkCollisions(byte updateID) {
		// Runs at most once per updateID; a repeated call with the same id returns true and does
		// nothing.
		if (lastCollisionCheck == updateID) { return true; }
		lastCollisionCheck = updateID;
		
		 Sprite current_sprite = view.getUpdateableRoot();
		 while (current_sprite != null) {
		   	if(!current_sprite.checkCollisions(updateID)){
				removeSprite(current_sprite);
				removePermanent(current_sprite);
			}
		   	 current_sprite = current_sprite.scrollables[1];
		}
		
		
		return true;
	}
	
	public void flush() {
		segment = null;
		permanent_root = null;
		visibleRoot = null;
	}
	
	public final Sprite getItemsNear(int[] area) {
		
		Sprite root = null;
		
		// The byte id wraps from 127 to -128. It stamps permanents so the segment pass can tell
		// this query apart from earlier ones.
		itemsID = (byte)(itemsID+1);
		
		//copy the permanents
		Sprite scroll = null;
		Sprite ascroll = permanent_root;
		while (ascroll != null) {
			// Permanents are chained through scrollables[0], so items from the segment pass are
			// appended after the last permanent.
			if (scroll != null) {
				scroll.scrollables[0] = ascroll;
				ascroll.parameters[2] = (byte)itemsID;
			}
			scroll = ascroll;
			if (root == null) { root = ascroll; }
			ascroll = ascroll.scrollables[3];
		}
		
		//get the rest of the items
		if (root == null) { 
			root = new Sprite();
			root.initScrollable();
			scroll = root;
		}
		segment .getItemsNear(area, scroll, itemsID);
		return(root);
	}
	
	public int[] getLimits() {
		return limits;
	}
	
	public final  Sprite getPermanentRoot() { return permanent_root; }
	
	public void makePermanent(Sprite atru) {
		// Acts only if flag 8192 is clear, so a second call never links the sprite twice.
		if ((atru.flags&8192)<=0) {
			if(atru.observer!=null){
				atru.observer.addToWorld(atru,this);
			}
			
			World.makePermanent(atru,this, true);
		   
			// Pushes the sprite at the head of the permanent list.
			atru.scrollables[3] = permanent_root;
			atru.scrollables[4] = null;
			if (permanent_root != null) { permanent_root.scrollables[4] = atru; }
			permanent_root = atru;
		}
	}
	
	public void remove(Sprite atru) {
		removePermanent(atru);
		removeSprite(atru);
	}

	void setView(View movie) {
		this.view = movie;
	}
	
	protected boolean update(byte updateID) {
		if (lastUpdated == updateID) { return true; }
		lastUpdated = updateID;
		
		 Sprite current_sprite = view.getUpdateableRoot();
		 while (current_sprite != null) {
		   	// Only sprites with flag 1024 are updated; one whose update returns false is taken out
		   	// of its segments.
		   	if((current_sprite.flags&1024)>0 && !current_sprite.update(updateID)){
				removeSprite(current_sprite);
			}
		   	 current_sprite = current_sprite.scrollables[1];
		}
		
		return true;
	}
}
