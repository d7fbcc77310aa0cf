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
	
	public World(int ax, int ay) {
		this(ax, ay, 500, 2);
	}
	
	public World(int ax, int ay, int asegmentSize, int asegAmount) {
		 limits = Movie.createRect(0, 0, ax, ay);
		 segmentSize = asegmentSize;
		 Segment.count = 0;
		segment = new Segment(new int[]{ 0, 0, ax, ay }, segmentSize, asegAmount, this);
	}
	
	 int segmentSize;
	
	
	
	/**
	 * Adding sets IS_PERMANENT, raises max_channel and binds the world, but does not link the sprite
	 * into the permanent list; the instance makePermanent does that. Removing unlinks first,
	 * because removePermanent only acts while IS_PERMANENT is still set; clearing the flags first
	 * would leave the sprite linked.
	 */
	static final  void makePermanent(Sprite sprite,World world,boolean add) {
		
		if (add) {
			sprite.flags = (short)(sprite.flags|Sprite.IS_PERMANENT);
			if(sprite.channel>world.max_channel){
				world.max_channel = sprite.channel;
			}
			sprite.initScrollable();
			
			sprite.world = world;
			
		}
		else{
			if (world != null) {
				world.removePermanent(sprite); 
			}
			
			sprite.flags = (short)(sprite.flags&~Sprite.CHECKED);
			sprite.flags = (short)(sprite.flags&~Sprite.IS_PERMANENT);
			
			
			
		}
	}
	
	
	
	/**
	 * The list is doubly linked, with scrollables[3] as next and scrollables[4] as previous. A
	 * sprite without IS_PERMANENT is left untouched. When the head is removed, its next becomes
	 * permanent_root.
	 */
	private final void removePermanent(Sprite sprite) {
		if ((sprite.flags&Sprite.IS_PERMANENT)>0) {
			Sprite[] scroll = sprite.scrollables;
			
			if (scroll[4] != null) {scroll[4].scrollables[3] = scroll[3];}
			else {permanent_root = scroll[3]; if (permanent_root != null) {permanent_root.scrollables[4] = null;}}
			
			if (sprite.scrollables[3] != null) {scroll[3].scrollables[4] = scroll[4];}
		}
	}
	
	
	//removes a Sprite from World
	static final void removeSprite(Sprite sprite)
	{
		// Clears every non-null segment slot from the end, decrementing num_segments once per slot
		// cleared.
		int i = (sprite.segments.length)-1;
		while (i>=0) {
			Segment segment = (Segment)sprite.segments[i];
			if(segment!=null){
				segment.removeSprite(sprite);
				sprite.segments[i] = null;
				sprite.num_segments = sprite.num_segments-1;
			}
			i = i-1;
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
		Sprite permanent = permanent_root;
		while (permanent != null) {
			// Permanents are chained through scrollables[0], so items from the segment pass are
			// appended after the last permanent.
			if (scroll != null) {
				scroll.scrollables[0] = permanent;
				permanent.parameters[2] = itemsID;
			}
			scroll = permanent;
			if (root == null) { root = permanent; }
			permanent = permanent.scrollables[3];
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
	
	public void makePermanent(Sprite sprite) {
		// Acts only if IS_PERMANENT is clear, so a second call never links the sprite twice.
		if ((sprite.flags&Sprite.IS_PERMANENT)<=0) {
			if(sprite.observer!=null){
				sprite.observer.addToWorld(sprite,this);
			}
			
			World.makePermanent(sprite,this, true);
		   
			// Pushes the sprite at the head of the permanent list.
			sprite.scrollables[3] = permanent_root;
			sprite.scrollables[4] = null;
			if (permanent_root != null) { permanent_root.scrollables[4] = sprite; }
			permanent_root = sprite;
		}
	}
	
	public void remove(Sprite sprite) {
		removePermanent(sprite);
		removeSprite(sprite);
	}

	void setView(View view) {
		this.view = view;
	}
	
	protected boolean update(byte updateID) {
		if (lastUpdated == updateID) { return true; }
		lastUpdated = updateID;
		
		 Sprite current_sprite = view.getUpdateableRoot();
		 while (current_sprite != null) {
		   	// Only sprites with UPDATE set are updated; one whose update returns false is taken out
		   	// of its segments.
		   	if((current_sprite.flags&Sprite.UPDATE)>0 && !current_sprite.update(updateID)){
				removeSprite(current_sprite);
			}
		   	 current_sprite = current_sprite.scrollables[1];
		}
		
		return true;
	}
}
