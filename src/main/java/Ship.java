/*
 * Models one ship on a staggered grid and keeps its segments in step with the shared maps held by
 * the static gameScreen. A placer chosen by orientation scans for enough free cells. It then
 * releases the ship's old cells in cellMap and shuffledTargets and writes the new segment list
 * into cells, carrying each segment's hit flag along by index. tryPlace and moveTo call the
 * placers, then layoutAt turns the chosen cell into a pixel position and setFrame picks the image
 * for the orientation. The dragging, forced and locked flags change how the placers check and mark
 * cells, so they must be set before a placer runs; hitAt marks segments and lowers life.
 */
import javax.microedition.lcdui.Graphics;
import com.motionstudio.AnimationResource;
import com.motionstudio.Sprite;

public final class Ship extends Sprite
{
  /**
   * Ship kind 0 to 4; it picks the name in the constructor, the image pair in setFrame and the
   * pixel offsets in layoutAt.
   */
  byte type;
  /**
   * Direction 0 to 3. tryPlace maps 0, 1, 2 and 3 to placeWestward, placeNorthward, placeSouthward
   * and placeEastward, and setFrame shares one image between 0 and 2 and another between 1 and 3.
   */
  byte orientation;
  /**
   * Number of segments; the placers need this many cells and size cells and the saved hit flags
   * from it.
   */
  byte length;
  byte life;
  String name;
  boolean checked;
  /**
   * Set by moveTo before it calls the placers. While true, a placer accepts an occupied clicked
   * cell and treats its first scan step as one free cell, then clears the flag inside its scan.
   */
  boolean dragging;
  /**
   * When true, a placer skips its entry checks and the whole scan, writes the shape from the
   * clicked cell, and clears this flag after the write.
   */
  boolean forced;
  boolean placed = false;
  boolean committed;
  /**
   * Set by moveTo whenever a rotation succeeds.
   */
  boolean moved;
  /**
   * Set by tryPlace after a successful placement; while true, the placers write 2 into cellMap for
   * each unhit segment they lay down.
   */
  boolean locked;
  /**
   * One row per segment holding row, column and hit flag (1 when hit). Entry 0 is the cell the
   * placer started from, and each hit flag keeps its index when the ship is moved.
   */
  byte[][] cells;
  /**
   * Pixel position from the last layoutAt; tryPlace snaps back to it after a failed placement, and
   * layoutAt keeps it when no type and orientation case matches.
   */
  int drawX;
  int drawY;
  /** The running GameScreen, whose static maps the placers read and write; Game sets it. */
  static GameScreen gameScreen;

  /**
   * Leaves cells null and length 0, so getHeadRow and getHeadCol return 0.
   */
  public Ship()
  {
  }


  public Ship(AnimationResource aRes, byte type, byte orientation, byte length)
  {
    super(aRes);

    this.type = type;
    this.orientation = orientation;
    this.length = length;
    // Every segment starts unhit, so the life left equals the length.
    this.life = length;

    // Types outside 0 to 4 leave name null.
    switch(type) {
    	case 0:
    		name = "stealthCraft";
    		break;
	case 1:
		name = "destroyer";
		break;
	case 2:
		name = "cruiser";
		break;
	case 3:
		name = "battleship";
		break;
	case 4:
		name = "aircraft carrier";
		break;
	default:
		break;


    }

  }
  
  /**
   * Turns a grid cell into the sprite's pixel position: columns are 32 pixels apart and rows 8,
   * and even and odd rows get different x offsets per type and orientation, so alternate rows sit
   * shifted sideways. For orientations 2 and 3 the given r and c are used; for 0 and 1 the last
   * entry of cells replaces them, so cells must already hold the placed shape.
   */
  public final void layoutAt(int r,int c){
    int newX=drawX;
    int newY=drawY;
    switch(type) {
    	case 0:
    	  switch(orientation) {
      	case 0:
      	case 2:
      	  if(orientation==0){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		// Row parity picks the offset. For type 0, orientation 2 at r=4, c=2, r+1 is odd, so
      		// newX=26+64=90 and newY=32+65=97; at r=5 the other branch gives newX=40+64=104 and
      		// newY=105.
      		if((r+1)%2!=0){
      			newX=26+c*32;
      			newY=r*8+65;
      		}else{
      			newX=40+c*32;
      			newY=r*8+65;
      		}
      	  		break;
      	case 1:
      	case 3:
      	  if(orientation==1){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=38+c*32;
      			newY=r*8+63;
      		}else{
      			newX=55+c*32;
      			newY=r*8+63;
      		}
      			break;
      	}
      	break;
      case 1:
    	  switch(orientation) {
      	case 0:
      	case 2:
      	  if(orientation==0){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=18+c*32;
      			newY=r*8+72;
      		}else{
      			newX=37+c*32;
      			newY=r*8+72;
      		}
      	  		break;
      	case 1:
      	case 3:
      	  if(orientation==1){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=60+c*32;
      			newY=r*8+73;
      		}else{
      			newX=77+c*32;
      			newY=r*8+73;
      		}
      		break;
      	}
      	break;
      case 2:
    	  switch(orientation) {
      	case 0:
      	case 2:
      	  if(orientation==0){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=28+c*32;
      			newY=r*8+72;
      		}else{
      			newX=46+c*32;
      			newY=r*8+72;
      		}
      	  		break;
      	case 1:
      	case 3:
      	  if(orientation==1){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=57+c*32;
      			newY=r*8+72;
      		}else{
      			newX=74+c*32;
      			newY=r*8+72;
      		}
      	  		break;
      	}
      	break;
      case 3:
    	  switch(orientation) {
      	case 0:
      	case 2:
      	  if(orientation==0){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=23+c*32;
      			newY=r*8+81;
      		}else{
      			newX=44+c*32;
      			newY=r*8+80;
      		}
      	  		break;
      	case 1:
      	case 3:
      	  if(orientation==1){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=73+c*32;
      			newY=r*8+81;
      		}else{
      			newX=89+c*32;
      			newY=r*8+80;
      		}
      	  		break;
      	}
      	break;
      case 4:
    	  switch(orientation) {
      	case 0:
      	case 2:
      	  if(orientation==0){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=-4+c*32;
      			newY=r*8+88;
      		}else{
      			newX=13+c*32;
      			newY=r*8+88;
      		}
      	  		break;
      	case 1:
      	case 3:
      	  if(orientation==1){
      	    r=cells[(cells.length-1)][0];
      	    c=cells[(cells.length-1)][1];
      	  }
      		if((r+1)%2!=0){
      			newX=88+c*32;
      			newY=r*8+89;
      		}else{
      			newX=107+c*32;
      			newY=r*8+89;
      		}
      	  		break;
      	}
      	break;
    }
    
    // setState(0) and setFlags(false,false) reset the sprite the same way the snap-back path in
    // tryPlace does; drawX and drawY then record the new position for later snap-backs.
    setPosition(newX,newY);
    setState(0);
    setFlags(false,false);
    drawX=newX;
    drawY=newY;
    
  }

  /**
   * Uses one image index for orientations 0 and 2 and that index plus 5 for 1 and 3: type 2 uses 0
   * and 5, type 1 uses 1 and 6, type 3 uses 2 and 7, type 0 uses 3 and 8, type 4 uses 4 and 9.
   * Unknown values leave the image unchanged.
   */
  public final void setFrame( int shipType ){
  	switch( shipType ){
  		case 0:
  				switch( orientation ) {
  					case 0:
  					case 2:
  							setImage(3);
  					break;
  					case 1:
  					case 3:
  							setImage(8);
  					break;
  				}
  		break;
  		case 1:
  				switch( orientation ) {
  					case 0:
  					case 2:
  						setImage(1);
  				break;
  				case 1:
  				case 3:
  					setImage(6);
  				break;
  				}
  		break;
  		case 2:
  			switch( orientation ){
  				case 0:
  				case 2:
  					setImage(0);
  				break;
  				case 1:
  				case 3:
  					setImage(5);
  				break;
  			}
  		break;
  		case 3:
  				switch( orientation ) {
  					case 0:
  					case 2:
  						setImage(2);
  				break;
  				case 1:
  				case 3:
  					setImage(7);
  				break;
  				}
  		break;
  		case 4:
  				switch( orientation ) {
  				case 0:
  				case 2:
  					setImage(4);
  				break;
  				case 1:
  				case 3:
  					setImage(9);
  				break;
  				}
  		break;
  	}
  }

  public final void paint( Graphics g ) {

  	// Resets the clip to the full 176 by 208 area before drawing, so a clip left by earlier
  	// drawing does not cut the sprite.
  	g.setClip( 0, 0, 176, 208 );
  	draw( g, 0, 0, false );
  }

  /**
   * Places the ship with its current orientation only, without trying others. On success it locks
   * and lays out the ship; on failure the sprite returns to drawX and drawY. An orientation
   * outside 0 to 3 runs no placer and fails.
   */
  public final boolean tryPlace(int r,int c){
  	boolean placementOK = false;
  	
  	if( orientation == 2 ){
  	  placementOK = placeSouthward(r,c);
  	}else if( orientation == 3 ){
  	  placementOK = placeEastward(r,c);
  	}else if( orientation == 0 ){
  	  placementOK = placeWestward(r,c);
  	}else if( orientation == 1 ){
  	  placementOK = placeNorthward(r,c);
  	}
    
    if( placementOK ){
      // locked is set only after the placer has run, so during the ship's first placement the
      // placer still sees the old value when deciding whether to write 2 into cellMap.
      locked = true;
      placed = true;
      layoutAt(r,c);
    }else{
    	  // snap back to the last valid position
    	  setPosition(drawX,drawY);
    	  setState(0);
    	  setFlags(false,false);
    }
    
    return	placementOK;
  }
  
  /**
   * Row of cells[0], the cell the last successful placer started from; 0 while cells is null.
   */
  public final int getHeadRow(){
    int r = 0;
      if(cells!=null)
		r = cells[0][0]; 
  return r;
  }

  public final int getHeadCol(){
  int c = 0;
    if(cells!=null)
  	c = cells[0][1];
  return c;
  }

  // Rotates the ship to the next orientation that fits at the given cell.
  public final void moveTo( int r, int c ) {

  	// Raising dragging lets the placers accept the clicked cell even when this ship occupies it.
  	// Each placer may clear or set it again, so a later fallback in the same chain sees whatever
  	// the previous attempt left.
  	dragging = true;
  	if(cells!=null){
  	  // Tries the other three orientations in cyclic order after the current one: from 0 it tries
  	  // 1, 2, 3; from 1 it tries 2, 3, 0; from 2 it tries 3, 0, 1; from 3 it tries 0, 1, 2. The
  	  // first placer that succeeds wins; if none does, orientation stays and placementValid
  	  // becomes false.
  	  switch( orientation ) {

			case 0:
			  // Rotation is attempted only when the clicked cell is the head cell or its cellMap
			  // value is 0 or 1; otherwise nothing changes, not even placementValid.
			  if( ( (cells.length!=0&&r==cells[0][0]) &&
			  (cells.length!=0&&c==cells[0][1]) )
			  || gameScreen.cellMap[r][c] == 0 || gameScreen.cellMap[r][c] == 1 ) {
			  						
				  // The placer has already rewritten cells, so orientation is updated before
				  // layoutAt, which reads the last cell for orientations 0 and 1, and before
				  // setFrame, which picks the image from the new orientation.
				  if( placeNorthward(r, c ) ) {
					dragging = false;
					orientation++;
					moved = true;
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = true;
					layoutAt(r,c);
					setFrame(type);
				  }
				  else if( placeSouthward( r, c ) ) {
					dragging = false;
					orientation = 2;
					moved = true;
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = true;
					layoutAt(r,c);
					setFrame(type);
				  }
				  else if( placeEastward( r, c ) ) {
					dragging = false;
					orientation = 3;
					moved = true;
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = true;
					layoutAt(r,c);
					setFrame(type);
				  }
				  else {
					// messageTimer is reset on success and failure alike; only placementValid
					// tells them apart.
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = false;
				  }
				
				}
				break;
			  case 1:
			  		    if( (cells.length!=0&&r==cells[0][0]) &&
			  ( cells.length!=0&&c==cells[0][1]) ||
			  ( gameScreen.cellMap[r][c] == 0 ||
			  gameScreen.cellMap[r][c] == 1 ) ) {
			  						
				  if( placeSouthward( r, c ) ) {
					dragging = false;
					orientation++;
					moved = true;
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = true;
					layoutAt(r,c);
					setFrame(type);
				  }else if( placeEastward(  r, c ) ) {
				  dragging = false;
				  orientation = 3;
				  moved = true;
				  gameScreen.messageTimer = 0;
				  gameScreen.placementValid = true;
				  layoutAt(r,c);
				  setFrame(type);
				  }else if( placeWestward( r, c ) ) {
					  dragging = false;
					  orientation = 0;
					  moved = true;
					  gameScreen.messageTimer = 0;
					  gameScreen.placementValid = true;
					  layoutAt(r,c);
					  setFrame(type);
				  }else {
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = false;
				  }
				
				}
				break;
			  case 2:
			  			    if( ( cells.length!=0&&r==cells[0][0]) &&
			  ( cells.length!=0&&c==cells[0][1]) ||
			  ( gameScreen.cellMap[r][c] == 0 ||
			  gameScreen.cellMap[r][c] == 1 ) ) {
			  						
				  if( placeEastward( r, c ) ) {
					dragging = false;
					orientation = 3;
					moved = true;
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = true;
					layoutAt(r,c);
					setFrame(type);
				  }else if( placeWestward(  r, c ) ) {
				  dragging = false;
				  orientation = 0;
				  moved = true;
				  gameScreen.messageTimer = 0;
				  gameScreen.placementValid = true;
				  layoutAt(r,c);
				  setFrame(type);
				  }else if( placeNorthward( r, c ) ) {
					  dragging = false;
					  orientation = 1;
					  moved = true;
					  gameScreen.messageTimer = 0;
					  gameScreen.placementValid = true;
					  layoutAt(r,c);
					  setFrame(type);
				  }else {
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = false;
				  }
				
				}
				break;
			  case 3:
			  			    if( ( cells.length!=0&&r==cells[0][0]) &&
			  ( cells.length!=0&&c==cells[0][1]) ||
			  ( gameScreen.cellMap[r][c] == 0 ||
			  gameScreen.cellMap[r][c] == 1 ) ) {
			  						
				  if( placeWestward( r, c ) ) {
					dragging = false;
					orientation = 0;
					moved = true;
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = true;
					layoutAt(r,c);
					setFrame(type);
				  }else if( placeNorthward(  r, c ) ) {
				  dragging = false;
				  orientation = 1;
				  moved = true;
				  gameScreen.messageTimer = 0;
				  gameScreen.placementValid = true;
				  layoutAt(r,c);
				  setFrame(type);
				  }else if( placeSouthward( r, c ) ) {
					  dragging = false;
					  orientation = 2;
					  moved = true;
					  gameScreen.messageTimer = 0;
					  gameScreen.placementValid = true;
					  layoutAt(r,c);
					  setFrame(type);
				  }else {
					gameScreen.messageTimer = 0;
					gameScreen.placementValid = false;
				  }
				
				}
				break;
			}
	  }
  	// Cleared on every exit, including when cells is null or the entry test fails, so no later
  	// placer call inherits the drag state.
  	dragging = false;
  }

  /**
   * Lays the ship out from the clicked cell through lower row indices, moving to the next column
   * after each odd row, and returns whether it wrote the shape. The scan counts free cells
   * (cellMap value 0) along that path, and length free cells are needed unless forced. Index
   * errors are caught and give false.
   */
  public final boolean placeWestward( int clickedRow, int clickedCol ) {
	int clean = length - 1;
	byte row = (byte) clickedRow;
	byte col = (byte) clickedCol;

// Row 0 has no rows above it in this direction, so a ship there is refused unless forced.
if( clickedRow == 0 ) {
	if( !forced )
	return false;
}

	// A clicked cell already marked 1 or 2 is refused, except during a drag, where the ship's own
	// cell may be clicked, or when forced.
	if( ( gameScreen.cellMap[clickedRow] [clickedCol] == 1 ||
	   gameScreen.cellMap[clickedRow] [clickedCol] == 2 )
	   && !dragging && !forced ) {
		return false;
	} else {		
		try {
		
		// Starts at -1 so that after k free cells it holds k-1; the scan succeeds once it reaches
		// length-1, meaning length free cells.
		int safeCount=-1;
		
		 // While forced is set, this scan is skipped and the shape is written without checking
		 // cellMap. A successful write then clears forced.
		 while( clickedRow >= 0 && clean >= 0 && !forced ){
		 
			// (row+1) odd means an even row index. At the last column the path cannot go on, so
			// that cell is counted if free and the scan stops.
			if( ( clickedRow + 1 ) % 2 != 0 ) {

				if( clickedCol == gameScreen.cellMap[clickedRow].length-1 ){

					if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 )
					safeCount++;

					break;

				}else{
					
					if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 )
					safeCount++;
				
				}
				
			}else if( ( clickedRow + 1 ) % 2 == 0 ) {
							
				// On odd rows the column advances, matching the col++ step in the write loop.
				// During a drag it advances without counting, and an occupied cell neither counts
				// nor advances.
				if( dragging ) {
					clickedCol += 1;
				} else if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 ) {
					clickedCol += 1;
					safeCount++;
				}
				
			}
			
			// Once the first step of a drag completes, safeCount becomes 0, as if one free cell
			// had been found whatever that cell holds. Clearing dragging limits this to one step.
			if(dragging){
				safeCount=0;
				dragging=false;
			}
		
			clickedRow--;
			clean--;
			
			// Example for length 3 with free cells and no drag: safeCount goes 0, 1, 2, and the
			// third step breaks out. The loop also ends after length steps through clean, or above
			// row 0.
			if( safeCount >= length - 1 ){
				break;
			}
		}

		
				// Too few free cells returns before anything is written, so cells and the maps
				// stay as they were.
				if( safeCount < length-1 && !forced ) {
				  if(locked)dragging = true;
					return false;
				}

				byte[] tmp = new byte[length]; // hit flags of the old cells

				// Releases the old shape first. A 2 in cellMap returns to 0, and a cell whose
				// number is missing from shuffledTargets is added back, with a 1 in cellMap
				// cleared to 0. Each old hit flag is saved by index.
				if(cells!=null){			
			  for(int cnt=0;cnt<length;cnt++){
			  
						if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 2){
						  gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;
						}
          byte id = gameScreen.cellNumbers[cells[cnt][0]][cells[cnt][1]];						  
			    if(gameScreen.shuffledTargets.indexOf(new Integer(id))==-1){	

						  gameScreen.shuffledTargets.addElement(new Integer(id));
														  
						  if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 1)						  
					    gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;	
					    
					  }					

						tmp[cnt] = cells[cnt][2];											
					}
				}

				// The new shape starts at the original clicked cell, kept in row and col before
				// the scan changed clickedRow and clickedCol.
				cells = new byte[length][3];									
				
				for( int j=0; j < length; j++  ) {
					cells[j][0]= row;
					cells[j][1]= col;
					cells[j][2]= tmp[j];
					// A hit segment writes 1 into cellMap and takes its cell number out of
					// shuffledTargets; an unhit one writes 2 only when the ship is locked.
					if(cells[j][2]==1){
					  gameScreen.cellMap[row][col] = 1;								
					  byte id = gameScreen.cellNumbers[row][col];						  
			      if(gameScreen.shuffledTargets.indexOf(new Integer(id))!=-1)				  	
			        gameScreen.shuffledTargets.removeElement(new Integer(id));
					}else{
			      if(locked)gameScreen.cellMap[row][col] = 2;
					}
				  // Steps match the scan: from an even row go up one row; from an odd row go up
				  // one row and on to the next column.
				  if( ( row + 1 ) % 2 != 0 ){
				  	row--;
				  } else if( ( row + 1 ) % 2 == 0 ){
				  	row--;	
				  	col++;		
				  }
				}
         if(locked)dragging = false;
          // forced covers one placement only.
          if(forced)forced=false;
				return true;
				
		} catch( Exception e ) {
			// Any exception, such as a step leaving cellMap or cellNumbers, is printed and turns
			// into false.
			System.out.println( "Error in placement of ship  in " + " 0 direction... " + e );
			  if(locked)dragging = true;
			return false;
		}
	}
  }


  /**
   * Mirrors placeWestward but moves to the previous column after each even row, clamping the scan
   * column at 0. A drag may start on row 0 here, and the scan stops after counting a cell at
   * column 0 or row 0.
   */
  public final boolean placeNorthward( int clickedRow, int clickedCol ) {
  	int clean = length - 1;
  	byte row = (byte) clickedRow;
  	byte col = (byte) clickedCol;
  	
	if( clickedRow == 0 && !dragging && !forced )
		return false;

	if( ( gameScreen.cellMap[clickedRow] [clickedCol] == 1 ||
		   gameScreen.cellMap[clickedRow] [clickedCol] == 2 )
		   && !dragging && !forced ) {
		return false;
	}
		// During a drag, an even row at column 0 has no previous column to move to, so it is
		// refused unless forced.
		if( ( ( clickedRow + 1 ) % 2 != 0 ) && ( clickedCol == 0 ) &&
			   dragging && !forced )
			return false;
		try {

		int safeCount=-1;
				
		while( clickedRow >= 0 && clean >= 0 && !forced ){
		 
			// On even rows the column steps down, matching col-- in the write loop. A drag steps
			// without counting, and an occupied cell neither counts nor moves.
			if( ( clickedRow + 1 ) % 2 != 0 ) {

				if( dragging ){
					clickedCol -= 1;
					if( clickedCol <= 0 )
					clickedCol = 0;
				}else if( clickedCol == 0 || clickedRow == 0 ){

					if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 )
					safeCount++;

					break;

				}else if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 ){
					
					safeCount++;
					clickedCol -= 1;
										
					if( clickedCol <= 0 )
					clickedCol = 0;
					
				}
				
			}else if( ( clickedRow + 1 ) % 2 == 0 ) {
			
				if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 )
					safeCount++;
					
			}
			
			if(dragging){
				safeCount=0;
				dragging=false;
			}
			
			clickedRow--;
			clean--;
		
			if( safeCount >= length - 1 ){
				break;
			}
		}

		if( safeCount < length-1 && !forced ){
				if(!locked)dragging = true;
				return false;
		}
				byte[] tmp = new byte[length]; // hit flags of the old cells

				if(cells!=null){			
			  for(int cnt=0;cnt<length;cnt++){
						
						if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 2){
						  gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;
						}	
		
          byte id = gameScreen.cellNumbers[cells[cnt][0]][cells[cnt][1]];						  
			    if(gameScreen.shuffledTargets.indexOf(new Integer(id))==-1){	
										  gameScreen.shuffledTargets.addElement(new Integer(id));							  
						  if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 1)						  
					    gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;

					  }					

						tmp[cnt] = cells[cnt][2];											
					}
				}

				cells = new byte[length][3];
				for( int j=0; j < length; j++  ) {
					cells[j][0]= row;
					cells[j][1]= col;
					cells[j][2]= tmp[j];
					if(cells[j][2]==1){
					  gameScreen.cellMap[row][col] = 1;								
					  byte id = gameScreen.cellNumbers[row][col];						  
			      if(gameScreen.shuffledTargets.indexOf(new Integer(id))!=-1)	
			        gameScreen.shuffledTargets.removeElement(new Integer(id));
					}else{
			      if(locked)gameScreen.cellMap[row][col] = 2;
					}
				  // Write steps: from an even row go up one row and back one column; from an odd
				  // row go straight up one row.
				  if( ( row + 1 ) % 2 != 0 ){
				  	row--;
				  	col--;
				  }else if( ( row + 1 ) % 2 == 0 ){
				  	row--;		
				  }				  
				}
   if(locked)dragging = false;
    if(forced)forced=false;
				return true;
		} catch( Exception e ) {
			System.out.println( "Error in placement of ship  in " + " 90 direction... " + e );
		  if(!locked)dragging = true;
			return false;
		}
  }



  /**
   * Lays the ship out through higher row indices up to row 16, moving to the previous column after
   * each even row. Besides the general scan, it has a shortcut for two-cell ships that writes both
   * cells in one column.
   */
  public final boolean placeSouthward( int clickedRow, int clickedCol ) {
	int clean = length - 1;
	byte row = (byte) clickedRow;
	byte col = (byte) clickedCol;

	try {

		int safeCount=-1;
		
	// An even row at column 0 has no previous column for the next step, so it is refused unless
	// forced.
	if( ( clickedRow + 1 ) % 2 != 0 && clickedCol == 0 && !forced )
		return false;
			
	if( ( gameScreen.cellMap[clickedRow] [clickedCol] == 1 ||
	   gameScreen.cellMap[clickedRow] [clickedCol] == 2 )
	   && !dragging && !forced ) {
				return false;
	}

		// a two-cell ship on an even row at the left edge goes straight down
		if( clickedRow >= 1 && length==2 && ( ( clickedRow + 1 ) % 2 == 0 ) ) {
			
			// Shortcut for a clicked row index that is odd and at least 1. When that cell and the
			// one below in the same column are free, the column is 0, the row is not 16 and there
			// is no drag or force, both cells are written without the scan.
			if( gameScreen.cellMap[clickedRow][clickedCol] == 0 && gameScreen.cellMap[clickedRow+1][clickedCol] == 0 ) {
				if( clickedRow != 16 && clickedCol == 0 && !dragging && !forced ) {
					byte[] tmp = new byte[length]; // hit flags of the old cells

					if(cells!=null){			
					  for(int cnt=0;cnt<length;cnt++){

								if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 2){
								  gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;
								}
          			byte id = gameScreen.cellNumbers[cells[cnt][0]][cells[cnt][1]];						  
							if(gameScreen.shuffledTargets.indexOf(new Integer(id))==-1){	
			  				gameScreen.shuffledTargets.addElement(new Integer(id));
								  if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 1)															  
									gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;	
							  }							  
								tmp[cnt] = cells[cnt][2];							
						}
					}
			
					cells = new byte[length][3];
					
					for( int j=0; j < length; j++  ) {
						cells[j][0]= row;
						cells[j][1]= col;
						cells[j][2]= tmp[j];
						if(cells[j][2]==1){
						  gameScreen.cellMap[row][col] = 1;								
						  byte id = gameScreen.cellNumbers[row][col];						  
			        if(gameScreen.shuffledTargets.indexOf(new Integer(id))!=-1)				  	
			          gameScreen.shuffledTargets.removeElement(new Integer(id));
						}else{
				    	if(locked)gameScreen.cellMap[row][col] = 2;
						}
						// The column stays the same on each step, unlike the general write loop.
						row++;
					}
					return true;
				}
			}
		}
			// Row 16 is the last row this scan visits.
			while( clickedRow <= 16 && clean >= 0 && !forced ){
			 
				// Even rows: column 0 is counted if free and ends the scan; elsewhere the column
				// steps down with a clamp at 0, counting only when free.
				if( ( clickedRow + 1 ) % 2 != 0 ) {

					if( clickedCol == 0 ){
						if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 )
						safeCount++;
						break;
					}else{
					
						if( dragging ) {
							clickedCol -= 1;
							if( clickedCol <= 0 )
							clickedCol = 0;
						} else if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 ) {
						  
							clickedCol -= 1;
							if( clickedCol <= 0 )
							clickedCol = 0;
							safeCount++;


						}
					}
				}else if( ( clickedRow + 1 ) % 2 == 0 ) {
			
					if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 )
						safeCount++;
					
				}
				
				if(dragging){
					safeCount=0;
					dragging=false;
				}

				clickedRow++;
				clean--;


				if( safeCount >= length - 1 ){
					break;
				}
			}

			if( safeCount < length-1 && !forced ){
				if(!locked)dragging = true;
				return false;
			}
			
			byte[] tmp = new byte[length]; // hit flags of the old cells

			if(cells!=null){			
				for(int cnt=0;cnt<length;cnt++){

					if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 2){
						gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;
					}
					byte id = gameScreen.cellNumbers[cells[cnt][0]][cells[cnt][1]];					  
					if(gameScreen.shuffledTargets.indexOf(new Integer(id))==-1){	
						gameScreen.shuffledTargets.addElement(new Integer(id));
						if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 1)						  
							  gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;

					}
	
					tmp[cnt] = cells[cnt][2];							
				}
			}

			cells = new byte[length][3];
			for( int j=0; j < length; j++  ) {
				cells[j][0]= row;
				cells[j][1]= col;
				cells[j][2]= tmp[j];
				  if(cells[j][2]==1){
					gameScreen.cellMap[row][col] = 1;								
					byte id = gameScreen.cellNumbers[row][col];						  
				    if(gameScreen.shuffledTargets.indexOf(new Integer(id))!=-1)
					  gameScreen.shuffledTargets.removeElement(new Integer(id));
				  }else{
					if(locked)gameScreen.cellMap[row][col] = 2;
				  }
				// Write steps: from an even row go down one row and back one column; from an odd
				// row go straight down.
				if( ( row + 1 ) % 2 != 0 ){
					row++;
					col--;
				}else if( ( row + 1 ) % 2 == 0 ){
					row++;				
				}
			}

		if(locked)dragging = false;
		if(forced)forced=false;

		return true;

	} catch( Exception e ) {

		System.out.println( "Error in placement of ship in 180 degree "+ " " + e );
		if(!locked)dragging = true;
		return false;
	}
  }



  /**
   * Lays the ship out through higher row indices up to row 16, moving to the next column after
   * each odd row. It is the downward counterpart of placeWestward.
   */
  public final boolean placeEastward( int clickedRow, int clickedCol ) {
	int clean = length - 1;
	byte row = (byte) clickedRow;
	byte col = (byte) clickedCol;

	// Row 16 is refused unless dragging or forced, and an even row at the last column is refused
	// unless forced, since no cell follows either.
	if( clickedRow == 16 && !dragging && !forced )
		return false;

	if( ( clickedRow + 1 ) % 2 != 0 ){
	
		if(clickedCol == gameScreen.cellMap[clickedRow].length-1 && !forced )
			return false;
	}

	if( ( gameScreen.cellMap[clickedRow] [clickedCol] == 1 ||
		 gameScreen.cellMap[clickedRow] [clickedCol] == 2 )
		 && !dragging && !forced ) {
				return false;
	}

	try {

		int safeCount=-1;
	while( clickedRow <= 16 && clean >= 0 && !forced ){
	 
		// Even rows: at the last column the cell is counted if free and the scan stops; elsewhere
		// a free cell is counted without moving the column.
		if( ( clickedRow + 1 ) % 2 != 0 ) {

			if( clickedCol == gameScreen.cellMap[clickedRow].length-1 ){

				if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 )
				safeCount++;

				break;
			} else if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 ){
				
				safeCount++;

			}
			
		}else if( ( clickedRow + 1 ) % 2 == 0 ) {
			
			// Odd rows step to the next column, as the write loop does with col+=1.
			if( dragging ){
				clickedCol += 1;
			}else if( gameScreen.cellMap[clickedRow] [clickedCol] == 0 ) {
				clickedCol += 1;
				safeCount++;
			}

		}
		
		if(dragging){
			safeCount=0;
			dragging=false;
		}

		clickedRow++;
		clean--;


		if( safeCount >= length - 1 ){
			break;
		}
	}

	if( safeCount < length-1 && !forced ){
				if(!locked)dragging = true;
				return false;
	}

	byte[] tmp = new byte[length]; // hit flags of the old cells

			if(cells!=null){			
			  for(int cnt=0;cnt<length;cnt++){
						
						if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 2){
						  gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;
						}	

          byte id = gameScreen.cellNumbers[cells[cnt][0]][cells[cnt][1]];						  
					if(gameScreen.shuffledTargets.indexOf(new Integer(id))==-1){	
										  gameScreen.shuffledTargets.addElement(new Integer(id));													  
						if(gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] == 1)														  
							gameScreen.cellMap[cells[cnt][0]][cells[cnt][1]] = 0;

					}					

						tmp[cnt] = cells[cnt][2];											
					}
			}
			

			cells = new byte[length][3];
			for( int j=0; j < length; j++  ) {
				cells[j][0]= row;
				cells[j][1]= col;
				cells[j][2]= tmp[j];
				  if(cells[j][2]==1){
					gameScreen.cellMap[row][col] = 1;								
					byte id = gameScreen.cellNumbers[row][col];						  
				    if(gameScreen.shuffledTargets.indexOf(new Integer(id))!=-1)	
					  gameScreen.shuffledTargets.removeElement(new Integer(id));
				  }else{
					if(locked)gameScreen.cellMap[row][col] = 2;										
				  }
					// Write steps: from an even row go straight down; from an odd row go down one
					// row and on to the next column.
					if( ( row + 1 ) % 2 != 0 ){
						row++;
					}else if( ( row + 1 ) % 2 == 0 ){
						row++;			
						col+=1;				
					}
				}
				 if(locked)dragging = false;
				 if(forced)forced=false;
				return true;
	} catch( Exception e ) {
		System.out.println( "Error in placement of ship 270  " + e );
		if(!locked)dragging = true;
		return false;
	}
  }



  /**
   * Marks the unhit segment at row and column. A segment already hit gives false, so
   * life drops once per segment and reaches 0 only when every segment is hit.
   */
  public final boolean hitAt( int row, int col ){
	// The first matching unhit segment decides. Coordinates not in cells, or a null cells, give
	// false, and an exception is printed and also gives false.
	try{
		if( cells != null ){
		  for( int i=0; i < cells.length; i++ ) {
			if( cells[i][0] == row && cells[i][1] == col ){
				  if( !( cells[i][2] == 1 ) ){
						cells[i][2] = 1;
						life--;
						return true;
				  }
			}
		  }
		}
		return	false;
	}catch(Exception e){
		System.out.println(" Error in colosion "+ e);
		return false;
	}
  }

}
