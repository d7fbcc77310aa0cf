package com.zenvevo.meat.gameutil;

import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Scene holding UIComponents in rows, a Vector of row Vectors, and moving focus between them with
 * the direction keys. At most one component has focus, found at selected_row and selected_index.
 */
public class UIContainer extends Scene{

    /**
     * Always holds at least one row: init and removeAllComponents each add an empty one.
     */
    private Vector rows = new Vector(); //This vector contains all the rows
    private int selected_index = 0; //Which index in the row
    private int selected_row = 0; //Which row has focus.
    private boolean got_focus = true;
    private boolean active = true;

    public UIContainer(){
        super();
        init();
    }

    public UIContainer(int x, int y, int width, int height){
        super(x,y,width,height);
        init();
    }
    
    /**
     * A convenience method to get the currently selected row of components.
     * 
     * @return Vector The currently selected row of components.
     */
    private Vector getRow(){
        // Unlike getRow(int), a selected_row past the end throws here instead of giving null.
        return (Vector)rows.elementAt(selected_row);
    }
    
    /**
     * A convenience method to retrieve the specified row of components.
     * 
     * @param row The row number.
     * @return Vector	The specified row of components; or null if there is no such row.
     */
    private Vector getRow(int row){
		if(row >= rows.size()){
			return null;
		}
		else{
	        return (Vector)rows.elementAt(row);
		}
    }
    
    private void init(){  	
    	rows.addElement(new Vector());
    }
    
    /**
     * A convenience method to determine if the specified row
     * contains at least one active component.
     * 
     * @param row	The row to check for active components.
     * @return	True if the row has at least one active component, else false. 
     */
    private final boolean rowHasActiveComponents(int row){
    	// The row must exist, since getRow returns null past the end.
    	Vector v = getRow(row);
    	Enumeration e = v.elements();
    	
    	while(e.hasMoreElements()){
    		UIComponent u = (UIComponent)e.nextElement();
    		if(u.isActive()){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * This method iterates backwards along the row.  
     * It checks each component to see if it's active, and if so then it sets focus to it.
     * Otherwise it calls the next iteration.
     * @param index	The current index into the row. 
     */
    private void traverseBackward(int index){
    	Vector v = getRow();
    	
    	// Wraps from the first component to the last, e.g. index 0 in a 4-item row goes to 3.
    	int ind = index - 1;
    	if(ind < 0){
    		ind = v.size()-1;
    	}
    	
    	//check to see if this component is active.
    	if(!getComponentAt(ind).isActive()){
    		//make sure we don't loop forever.
    		if(ind!=selected_index){
    			// The recursion stops on reaching selected_index again, so a row with no active
    			// component keeps focus where it was.
    			traverseBackward(ind);
    			return;
    		}
    		//If we get here ind==selected_index, just keep this same component
    		ind = selected_index;
    	}
    	
    	getComponentAt(ind).getFocus();
    	gotFocus(getComponentAt(ind));
    	selected_index = ind;
    }
    
    /**
     * This method tries to move to the row below the currently selected row,
     * while attempting to keep the same index (horizontal position), if possible.
     * It will wrap around to the top row if necessary.
     * 
     * This is a recursive method, so test any change to it well.
     * 
     * @param row The current selected row
     */
    private void traverseDownward(int row){
    	int next = row+1;
    	if(next >= rows.size()){
    		next = 0; //wrap around.
    	}
    	
    	Vector v = getRow(next);
    	// An empty row, such as a trailing one from nextRow, is passed over.
    	if(v.size() == 0 && next != selected_row){
    		traverseDownward(next);
    		return;
    	}
    	
    	// Clamp to the new row's last index, e.g. index 4 moving into a 3-item row becomes 2.
    	if(selected_index >= v.size()){
    		selected_index = v.size()-1;
    	}
    	
    	//Check to see if the component that is at selected_index in the new row is active
    	if(!getComponentAt(selected_index, next).isActive() && rowHasActiveComponents(next)){
    		
    		//The row here must have at at least one active component, so we will find
    		//the one closest in horizontal distance to the currently selected index on the
    		//previous row.
    		Enumeration e = getRow(next).elements();
    		
    		int i = 0;
    		// Starting at Integer.MAX_VALUE lets the first active component win. Because the test
    		// is strict, ties keep the lower index, e.g. from index 2 with 0 and 4 active, 0 is
    		// chosen.
    		int best = Integer.MAX_VALUE; 
    		while(e.hasMoreElements()){
    			UIComponent c = (UIComponent)e.nextElement();
    			if(c.isActive() && Math.abs(selected_index-i) <  Math.abs(selected_index - best)){
    				best = i;
    			}
    			i++;
    		}

    		selected_index = best;
    		
    	}
    	else if(!getComponentAt(selected_index, next).isActive()){
    		
    		//make sure we don't loop forever.
    		if(next != selected_row){
    			traverseDownward(next);
    			return;
    		}
    		next = selected_row;
    		
    	}    	
    	
    	// The old component must already have lost focus; keyDown does that before calling here.
    	getComponentAt(selected_index, next).getFocus();
    	gotFocus(getComponentAt(selected_index, next));  
    	selected_row = next;
    }    
       
    
    private void traverseForward(int index){
    	Vector v = getRow();
    	
    	int ind = index + 1;
    	if(ind >= v.size()){
    		ind = 0;
    	}
    	
    	//check to see if this component is active.
    	if(!getComponentAt(ind).isActive()){
    		//make sure we don't loop forever.
    		if(ind!=selected_index){
    			traverseForward(ind);
    			return;
    		}
    		//If we get here ind==selected_index, just keep this same component
    		ind = selected_index;
    	}
    	
    	getComponentAt(ind).getFocus();
    	gotFocus(getComponentAt(ind));
    	selected_index = ind;
    }
    
    /**
     * This method moves up to the next nearest row above the currently
     * selected row. Similar in purpose to traverseDownward.
     *
     */
    private void traverseUpward(int row){
    	// Wraps from the top row to the bottom row; otherwise mirrors traverseDownward.
    	int last = row-1;
    	if(last < 0){
    		last = rows.size() - 1;
    	}
    	
    	Vector v = getRow(last);
    	if(v.size() == 0 && last != selected_row){
    		traverseUpward(last);
    		return;
    	}
    	
    	if(selected_index >= v.size()){
    		selected_index = v.size()-1;
    	}
    	
    	//Check to see if the component that is at selected_index in the new row is active
    	if(!getComponentAt(selected_index, last).isActive() && rowHasActiveComponents(last)){
    		
    		//The row here must have at at least one active component, so we will find
    		//the one closest in horizontal distance to the currently selected index on the
    		//previous row.
    		Enumeration e = getRow(last).elements();
    		
    		int i = 0;
    		int best = Integer.MAX_VALUE; 
    		while(e.hasMoreElements()){
    			UIComponent c = (UIComponent)e.nextElement();
    			if(c.isActive() && Math.abs(selected_index-i) <  Math.abs(selected_index - best)){
    				best = i;
    			}
    			i++;
    		}
    		
    		selected_index = best; //We found the next closest horizontal match
    		
    	}
    	else if(!getComponentAt(selected_index, last).isActive()){
    		
    		//make sure we don't loop forever.
    		if(last != selected_row){
    			traverseUpward(last);
    			return;
    		}
    		last = selected_row;
    		
    	}
    	
    	getComponentAt(selected_index, last).getFocus();
    	gotFocus(getComponentAt(selected_index, last));
		selected_row = last;
    }
    
    /**
     * This component will now respond to user input. 
     */
    public final void activate(){
    	System.out.println("Activating " + this);
    	active = true;
    }
    
    /**
     * Adds the specified component to the <i>last</i> row in the container.  If
     * this is the first component added to the container, it will automatically
     * receive focus. 
     * @param component	The component to be added.
     */
    public void addComponent(UIComponent component){
        // Components always go into the last row. Only the first component of the whole container
        // gets focus here, matching selected_row 0 and selected_index 0.
        Vector v = getRow(rows.size()-1);
        if(v.size()==0 && rows.size()==1){
            component.getFocus();
            gotFocus(component);            
        }
        v.addElement(component);
    }
    
    /**
     * This component will no longer respond to user input.
     *
     */
    public final void deactivate(){
    	System.out.println("Deactivating " + this);
    	active = false;
    }
    
    /**
     * Returns the component at the specified index within the
     * currently selected row.
     * 
     * @param index	The index to retrieve from the currently selected row.
     * @return The component at the specified index for the currently
     * selected row, or null if there is no item at that index.
     */
    public UIComponent getComponentAt(int index){
        // Only indices past the end give null.
        Vector v = getRow();
        if(index >= v.size()){
            return null;
        }
        return (UIComponent)v.elementAt(index);
    }
    
    /**
     * Returns the component at the specified index and row.
     * 
     * @param index	The index to retrieve from the specified row.
     * @param row	The row to search for the component
     * @return The component at the specified index for the specified
     * row, or null if there is no item at that index or row.
     */
    public UIComponent getComponentAt(int index, int row){
    	if(row >= rows.size()){
    		return null;
    	}
        Vector v = getRow(row);
        if(index >= v.size()){
            return null;
        }
        return (UIComponent)v.elementAt(index);
    }
    
    /**
     * got_focus starts true, so this only acts after loseFocus.
     */
    public void getFocus(){
        if(!got_focus){
            got_focus = true; 
            if(getComponentAt(selected_index) == null) return;
            getComponentAt(selected_index).getFocus();
            gotFocus(getComponentAt(selected_index));
        }
    }
    
    /**
     * Empty hook, called each time a component gains focus.
     */
    public void gotFocus(UIComponent component){
        
    }

    /**
     * This component will respond to user input.
     * @return Boolean true if this component is currently receiving input, otherwise false.
     */
    public final boolean isActive(){
    	return active;
    }
    
    @Override
    public void keyDown(int keyCode){
        // Keys are ignored while the container lacks focus or is deactivated.
        if(!got_focus || !active) return;
        Vector v = getRow();            
        UIComponent u = getComponentAt(selected_index);
        // Focus moves only when the focused component does not consume the key and there is more
        // than one component in the row or more than one row.
        if(u != null && !u.keyDownEvent(keyCode) && (v.size() > 1 || rows.size() > 1)){
            switch(Movie.movie.getGameAction(keyCode)){
            case Canvas.UP:
            	if(rows.size() > 1){
                	u.loseFocus();
                	lostFocus(u);
                	traverseUpward(selected_row);
                	return;
            	}
            	//There's only one row, so handle this like LEFT.
            case Canvas.LEFT:
                // In a one-component row, LEFT moves to the row above.
                if(v.size()==1){
                	u.loseFocus();
                	lostFocus(u);
                	traverseUpward(selected_row);
                	return;
                }
                u.loseFocus();
                lostFocus(u);
                traverseBackward(selected_index);
	            break;
            case Canvas.DOWN:
            	if(rows.size() > 1){
                	u.loseFocus();
                	lostFocus(u);
                	traverseDownward(selected_row);
                	return;
            	}
            	//There's only one row, so handle this like RIGHT.
            case Canvas.RIGHT:
	            // In a one-component row, RIGHT moves to the row below.
	            if(v.size()==1){
	            	u.loseFocus();
	            	lostFocus(u);
	            	traverseDownward(selected_row);
	            	return;
	            }
	            u.loseFocus();
	            lostFocus(u);
	            traverseForward(selected_index);
	            break;
            }
        }
    }
    
    @Override
    public void keyUp(int keyCode){
        // Unlike keyDown, key releases are forwarded even without focus or while deactivated.
        UIComponent u = getComponentAt(selected_index);
        if(u != null){
            u.keyUpEvent(keyCode);
        }
    }
    
    public void loseFocus(){
        if(got_focus){
            got_focus = false;
            // An empty container has no component to tell.
            if(getComponentAt(selected_index) == null) return;
            getComponentAt(selected_index).loseFocus();
            lostFocus(getComponentAt(selected_index));
        }
    }
    
    public void lostFocus(UIComponent component){
        
    }
    
    /**
     * Tells this container that that the next component that is added should go
     * on the next row.  
     */
    public void nextRow(){
    	rows.addElement(new Vector());
    }
    
    @Override
    protected boolean pointerEvent(int eventType, int x, int y) {
		
    	//This is necessary in case the container has been moved (with animations for example),
    	//in order to use the proper coordinates.
    	x -= loc[0];
    	y -= loc[1];
    	
    	Enumeration e = rows.elements();
    	
    	while(e.hasMoreElements()){
    		Vector v = (Vector)e.nextElement();
    		Enumeration e2 = v.elements();
    		
    		while(e2.hasMoreElements()){
    			UIComponent c = (UIComponent)e2.nextElement();
    			// Every component must also be a Sprite for this cast. Hits are tested row by row
    			// and the first active hit is selected.
    			if(c.isActive() && Movie.pointInsideRect(x, y, ((Sprite)c).getCollisionBounds())){
    				select(c);
    				switch(eventType){
    				// Both event types pass key code 8 to the hit component. Any other event type
    				// still selects it, then keeps searching and finally returns false.
    				case Movie.POINTER_RELEASED:
    					c.keyUpEvent(8);
    					return true;
    				case Movie.POINTER_PRESSED:
    					c.keyDownEvent(8);
    					return true;
    				}
    				
    			}
    		}
    		
    	}
    	
		return false;
	}
	/**
     * This method removes all composents, and marks the first row as selected.
     */
    public void removeAllComponents(){
        // No focus callbacks fire here. Re-adding an empty row keeps the at-least-one-row rule.
        selected_index = 0;
        selected_row = 0;
        rows.removeAllElements();
        rows.addElement(new Vector());
    	
    }

    public void removeComponent(UIComponent component){
    	boolean selected = component == getComponentAt(selected_index);
    	Enumeration e = rows.elements();
    	
    	while(e.hasMoreElements()){
    		((Vector)e.nextElement()).removeElement(component);
    	}
    	// The focus passes to the component that now stands at the selection, or to the row's new
    	// last one.
    	if(selected && getRow().size() > 0){
    		selected_index = Math.min(selected_index, getRow().size() - 1);
    		getComponentAt(selected_index).getFocus();
    		gotFocus(getComponentAt(selected_index));
    	}
    }
    
    /**
     * Selects the specified component, thereby making it show focus.
     * Only one component may be selected at any time.
     * 
     * @param comp	The component to select.
     */
    public void select(UIComponent comp){    	
        // The current component loses focus first. If comp is not found, nothing regains focus.
        UIComponent u = getComponentAt(selected_index);
        if(u != null){
        u.loseFocus();
        lostFocus(u);            
        }
    	for(int i = 0; i < rows.size(); i++){
    		Vector v = getRow(i);
	    	for(int j = 0; j < v.size(); j++){
	            if(getComponentAt(j, i) == comp){
	                comp.getFocus();
	                gotFocus(comp);
	                selected_index = j;
	                selected_row = i;
	                return;
	            }
	    	}
    	}
    }

}
