/*
 * Holds row start offsets in a growable int array, with a cursor on the top row. size marks where
 * add writes next, and each move cuts size back to the cursor, so later adds overwrite from there.
 */
package unnamed;

public final class LineIndex {
	public int [] positions = new int [1024];
	
	private int cursor = 0;
	
	private int size = 0;
	
	/**
	 * canGrow becomes false when growing runs out of memory; add then drops every later value.
	 */
	private boolean ready, canGrow = true; 
	
	public LineIndex() {
		ready = true;
	}

	private void grow() {
		ready = false;
		
		int [] oldPositions = positions;
		
		try {		
			positions = new int [positions.length + 1024];
			System.arraycopy(oldPositions, 0, positions, 0, oldPositions.length);
				
		} catch (OutOfMemoryError oom) { 
			canGrow = false;
			positions = oldPositions; 
		}
		
		ready = true;
	}
	
	public final int current() {
		// Waits while grow swaps arrays.
		while (!ready) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}

		return positions[cursor]; 
	} 

	public final void add(int value) {
		synchronized (this) {
			try {
				if (!canGrow) {
					return;
				}
				
				if (size == positions.length) {
					grow(); 
				}
				if (!canGrow) {
					return;
				}
				
				positions[size] = value;
				++ size;
			} catch (Exception e) { 
				System.out.println(">>" + e.toString()); 
			}
		}
	}
	
	public final void stepBack() {
		moveBack(1);
	}
	
	public final void stepForward() {
		moveForward(1);
	}
	
	public final synchronized void moveBack(int numLines) {
		cursor -= numLines;
		if (cursor < 0) {
			cursor = 0;
		}
		
		size = cursor;
	}
	
	public final void moveForward(int numLines) {
		cursor += numLines;
		// Clamps to two below size, e.g. size 13 allows cursor 11 at most.
		if (cursor >= size - 1) {
			cursor = size - 2;
		}
		if (cursor < 0) {
			cursor = 0;
		}

		size = cursor;
	} 
}
