/*
 * Lists the lyrics held by a LyricTrack, each labelled with its line count, and handles menu
 * actions to open, remove, rename, pack and reload them. Callers queue files with enqueueLyrics or
 * enqueuePacks as "dir/name" strings. The first enqueue starts a worker thread in run, which takes
 * items in order, loads them through the LyricTrack and repaints so paint can draw progress. The
 * two queues, their active flags and threadRunning are shared between that worker and the UI
 * thread, and keyPressed ignores keys while the worker is busy. After each queue pass, reload
 * rebuilds names, line counts and labels from the LyricTrack.
 */
package elsarex;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// The lyric library: the lyrics kept in the database, with background loading of lyric files.
public final class LyricLibraryScreen extends ListCanvas implements Runnable
{
	/**
	 * Number of entries shown; it matches the length of labels, names and lineCounts, which are
	 * all null when it is 0.
	 */
	private int count;
	private String[] labels;
	private int[] lineCounts;
	private String[] names;
	private MenuModel mainMenu;
	private MenuModel subMenu;
	private ElsaRex midlet;
    private LyricTrack lyricTrack;
    /**
     * True while pendingPacks is being drained; enqueuePacks sets it, and run clears it when that
     * queue is empty or a load throws.
     */
    private boolean loadingPacks = false;
    private Vector pendingPacks = new Vector(  );
    /**
     * Same role for pendingLyrics; while true, paint draws the lyric progress box instead of the
     * pack progress.
     */
    private boolean progressActive = false;
    private Vector pendingLyrics = new Vector(  );
    /**
     * Position of the item being loaded, counted from 1: progressTotal minus the items still
     * queued.
     */
    private int progressIndex;
    private String currentName = "";
    private int progressTotal;
    /**
     * True from the moment an enqueue starts a worker until run decides under the lock to exit;
     * the enqueue methods check it so a second worker is not started while one runs.
     */
    private boolean threadRunning;

	public LyricLibraryScreen( ElsaRex parentMidlet, LyricTrack track )
	{
		super( parentMidlet );
		this.count =  0;
		this.midlet =  parentMidlet;
		this.lyricTrack =  track;
		String[] mainLabels={
			LangLoader.langString315,
			LangLoader.langString316,
			LangLoader.langString86,
			LangLoader.langString547,
			LangLoader.langString526,
			LangLoader.langString320,
			LangLoader.langString321,
			LangLoader.langString9
		};
		String[] subLabels={
			LangLoader.langString317,
			LangLoader.langString318,
			LangLoader.langString319
		};
		mainMenu=new MenuModel(
			0,
			mainLabels
		);
		subMenu=new MenuModel(
			1,
			subLabels
		);
		// Main item 2 opens the removal submenu, which is why handleAction does nothing for main
		// action 2.
		mainMenu.setSubMenu( 2,subMenu );
		setMenu( 2, mainMenu );
		this.setSoftkeys(
			LangLoader.langString134,LangLoader.langString9,LangLoader.langString135
		);
		setTitleShown( true );
		setFooterShown( true );
		setShowNumbers( true );
		// Fills the list at once, so track must not be null.
		this.reload(  );
	}

    // Drops up to 100 entries from the end of the list and reports free memory.
    private void recoverMemory(  )
    {
		// Called from paint on OutOfMemoryError. The list is reloaded, so the count shown is what
		// is left.
		if ( lyricTrack != null )
		{
			// From a total of 250 the loop clears 249 down to 150; from 30 it clears 29 down to 0.
			// Clearing from the end leaves lower indexes in place.
			int lastIndex =  lyricTrack.getTotalLyric(  );
			for ( int i = lastIndex - 1; i >= lastIndex - 100 && i >= 0; i-- )
				lyricTrack.clear( i );
		}
        System.gc(  );
		reload(  );
		String msg =  LangLoader.langString312 + "\n" + LangLoader.langString313 + count + "\n" + LangLoader.langString314 +
        FileAccess.formatSize( Runtime.getRuntime(  ).freeMemory(  ) );
		midlet.showAlert( msg, this, AlertType.INFO );
    }

	@Override
	protected final void paint( Graphics gc )
	{
		// Shows the progress box while lyric files load, otherwise the pack progress while packs load.
		// Exceptions are dropped so that painting continues.
		try{
        gc.setColor( 0x00FFFFFF );
        gc.fillRect( 0, 0, width, height );
        super.paint( gc );
        if (progressActive)
        {
            // currentName stays empty until the worker takes its first item, so no box is drawn
            // before then.
            if (currentName != null && currentName.length() > 0)
            {
                LyricTrack.drawProgressBox(
					gc, width, height, progressIndex, progressTotal,
					new String[]{
                        LangLoader.langString427, currentName,
                        LangLoader.langString203 + progressTotal
                    }
				);
			}
		}
		else 
		{
            // With neither queue active, only the list is painted.
            if (!loadingPacks)
			{
                return;
			}
            lyricTrack.drawLoadLyric( gc, width, height );
        }
		}catch(Exception e){
		}catch(OutOfMemoryError error){
			error.printStackTrace();
			recoverMemory(  );
		}
	}

	private void showLabels(  )
	{
		String[] lyricTitles=labels;
		int[] lyricTypes=new int[count];

		// Every entry gets the same icon value, from FileAccess.scaleToIcon(4).
		for(int i=0;i<count;i++){
			lyricTypes[i]=FileAccess.scaleToIcon( 4 );
		}

		this.setItemsAt(lyricTitles, lyricTypes);
	}

	private void openLines( int selectedIndex )
	{
		// Lyrics without lines cannot be opened.
		if ( selectedIndex >= 0 && selectedIndex < count && lineCounts[selectedIndex] > 0 )
		{
			midlet.showLyricLines( 0, selectedIndex );
		}
	}

	private void reload(  )
	{
		System.gc(  );
		// Takes a fresh snapshot of the count, names and line counts from the LyricTrack; the
		// returned arrays are stored as they are.
		int fileCount =  lyricTrack.getTotalLyric(  );
		String[] lyricNames =  lyricTrack.getLyricName(  );
		int[] lineCounts=lyricTrack.getLineCounts(  );
		if ( fileCount > 0 )
		{
			count = fileCount;
			names =  lyricNames;
			this.lineCounts =  lineCounts;
			labels =  new String[count];
			for ( int i = 0; i < count; i++ )
			{
				// Label example: name "song", 215 lines gives "song [215" followed by the unit
				// text and "]".
				labels[i] =  lyricNames[i] + " [" + lineCounts[i] + LangLoader.langString308 + "]";
			}
		}
		else 
		{
			// An empty track sets every array to null, and the other methods check count before
			// indexing them.
			count =  0;
			names =  null;
            this.lineCounts=null;
			labels =  null;
		}
		this.showLabels(  );
		// Title shows the count in brackets: 12 entries gives the prefix, " (12", the unit text
		// and ")".
		this.setTitle( LangLoader.langString322 + " (" + count + LangLoader.langString323 + ")" );
		System.gc(  );
		repaint(  );
	}

	@Override
	protected final void keyPressed( int keyCode )
	{
		// While the worker runs with either queue active, keys are dropped so the list cannot
		// change under it; onKeyRepeat goes through this same check.
		if ( threadRunning && ( progressActive || loadingPacks ) )
			return;
		super.keyPressed( keyCode );
	}

	@Override
	protected final void onKeyRepeat( int keyCode )
	{
		this.keyPressed( keyCode );
	}

	@Override
	protected final void handleAction( MenuModel source, int action, int index )
	{
		// A null source means a softkey or list event, not a menu item: -3 returns to the main
		// screen, -2 opens the entry at index, and -1 does nothing.
		if(source==null){
            switch (action) {
                case -1:
					break;
				case -3:
					midlet.showMainScreen(  );
					break;
				case -2:
					openLines( index );
					break;
			}
		}
		else if ( source == mainMenu )
		{
			switch ( action )
			{
				case 0:
					openLines( index );
					break;
				case 1:
					midlet.chooseLyricFiles( this );
					break;
				case 2:
					break;
				case 3:
					// Jumps to the entry index reported by getLrc, only when the list is not
					// empty.
					if ( count > 0 )
					{
						this.setSelectedIndex( lyricTrack.getLrc(  ) );
					}
					break;
				case 4:
					// Passes every index to the pack form; with 3 entries it sends {0, 1, 2} and
					// 3.
					int batchCount =  count;
					int[] indices=new int[count];
					for ( int i = 0; i < count; i++ )
						indices[i] =  i;
					midlet.showPackForm( this, indices, batchCount );
					break;
				case 5:
					// Renames through a NameInputBox seeded with the current name; the range check
					// matters because names is null on an empty list.
					if ( index >= 0 && index < count )
					{
						NameInputBox nameBox = new NameInputBox( this, index, names[index] );
						Display.getDisplay( midlet ).setCurrent( nameBox );
					}
					break;
				case 6:
					reload(  );
					break;
				case 7:
					midlet.showMainScreen(  );
					break;
			}
		}
		else if ( source == subMenu )
		{
			switch ( action )
			{
				case 0:// Remove
					if ( index >= 0 && index < count )
					{
						lyricTrack.clear( index );
						reload(  );
					}
					break;
				case 1:
					// Clears the whole track, then reloads.
					lyricTrack.clear(  );
					reload(  );
					break;
				case 2:
					// Walks backwards so a removal does not shift entries still to be checked. It
					// reads lineCounts from the last reload.
					for ( int i = count - 1; i >= 0; i-- )
					{
						if ( lineCounts[i] == 0 )
						{
							lyricTrack.clear( i );
						}
					}
					reload(  );
					break;
			}
		}
	}

	/**
	 * Drains the lyric queue first, then the pack queue. Each pass clears its flag, unless items were
	 * queued meanwhile, and reloads; those items are drained in another round.
	 */
	public final void run(  )
	{
		// Worker loop: drains both queues until neither is active.
		while ( progressActive || loadingPacks )
		{
			// Items are taken from the front, so files load in the order they were queued.
			while ( progressActive && pendingLyrics.size(  ) > 0 )
			{
				try
				{
					String item =  ( String ) pendingLyrics.elementAt( 0 );
					pendingLyrics.removeElementAt( 0 );
					// "a/b/c.lrc" splits into path "a/b" and file "c.lrc"; the enqueue methods
					// always insert a '/', and an item such as "/x" gives an empty path and is
					// skipped with only a repaint.
					int sepIndex =  item.lastIndexOf( '/' );
					String itemPath =  item.substring( 0, sepIndex );
					String itemFile =  item.substring( sepIndex + 1 );
					// With 5 queued, 4 remain after the first is taken, so progressIndex becomes
					// 1; the last item gives 5.
					progressIndex =  progressTotal - pendingLyrics.size(  );
					currentName =  itemFile;
					if ( itemPath != null && itemPath.length(  ) > 0 && itemFile != null && itemFile.length(  ) > 0 )
					{
						lyricTrack.loadLyric( itemPath, itemFile, 1 );
						repaint(  );
						// serviceRepaints makes the progress box redraw before the next file is
						// loaded.
						serviceRepaints(  );
					}
					else 
					{
						repaint(  );
					}
				}
				catch ( Exception e )
				{
					// A throwing load stops the lyric pass; items left in the queue stay there
					// until a later enqueueLyrics sets the flag again.
					progressActive =  false;
				}
				catch ( OutOfMemoryError e )
				{
					// An OutOfMemoryError only skips the current item, and the loop goes on.
					e.printStackTrace();
				}
			}
			try
			{
				Thread.sleep( 30 );
			}
			catch ( InterruptedException e )
			{
			}
			synchronized ( this )
			{
				// Stays true only if items were queued while the pass ran.
				progressActive =  progressActive && pendingLyrics.size(  ) > 0;
			}
			// Shows the lyrics just loaded before the pack pass starts.
			reload(  );
			while ( loadingPacks && pendingPacks.size(  ) > 0 )
			{
				try
				{
					String item =  ( String ) pendingPacks.elementAt( 0 );
					pendingPacks.removeElementAt( 0 );
					int sepIndex =  item.lastIndexOf( '/' );
					String itemPath =  item.substring( 0, sepIndex );
					String itemFile =  item.substring( sepIndex + 1 );
					if ( itemPath != null && itemPath.length(  ) > 0 && itemFile != null && itemFile.length(  ) > 0 )
					{
						// Packs are loaded with this screen passed along, unlike single lyric
						// files.
						lyricTrack.loadLrd( this, itemPath, itemFile, 1 );
						repaint(  );
						serviceRepaints(  );
					}
					else 
					{
						repaint(  );
					}
				}
				catch ( Exception e )
				{
					// As in the lyric pass, the rest of the pack queue waits for the next
					// enqueuePacks.
					loadingPacks =  false;
				}
				catch ( OutOfMemoryError e )
				{
					e.printStackTrace();
				}
			}
			try
			{
				Thread.sleep( 30 );
			}
			catch ( InterruptedException e )
			{
			}
			synchronized ( this )
			{
				loadingPacks =  loadingPacks && pendingPacks.size(  ) > 0;
			}
			reload(  );
			// Decided under the lock that enqueue takes, so an item queued now is not left behind.
			synchronized ( this )
			{
				threadRunning =  progressActive || loadingPacks;
				if ( !threadRunning )
					break;
			}
		}
	}

	/**
	 * Synchronized on this, the lock run uses to update its flags, so an item added here is either
	 * seen by the running worker or starts a new one. names must not be null; an empty array
	 * changes nothing.
	 */
	public final synchronized void enqueuePacks( String dirPath, String[] names )
	{
		if ( names.length <= 0 )
			return;
		for ( int i = 0; i < names.length; i++ )
		{
			pendingPacks.addElement( dirPath + '/' + names[i] );
		}
		// If packs are already being loaded, the running worker picks up the new items.
		if ( !loadingPacks )
		{
			loadingPacks =  true;
			// A worker is started only when none is running; otherwise the running one drains this
			// queue on its next round.
			if ( !threadRunning )
			{
				threadRunning =  true;
				( new Thread( this ) ).start(  );
			}
		}
	}

	public final synchronized void enqueueLyrics( String dirPath, String[] names )
	{
		if ( names.length <= 0 )
			return;
		for ( int i = 0; i < names.length; i++ )
		{
			pendingLyrics.addElement( dirPath + '/' + names[i] );
		}
		// The total counts every item still queued, so 3 waiting plus 2 new gives 5, and the next
		// item taken shows as 1 of 5.
		progressTotal =  pendingLyrics.size(  );
		if ( !progressActive )
		{
			progressActive =  true;
			if ( !threadRunning )
			{
				threadRunning =  true;
				( new Thread( this ) ).start(  );
			}
		}
	}

	/**
	 * Static accessors that give other code in the package the private track and MIDlet of a given
	 * screen.
	 */
	static LyricTrack getLyricTrack( LyricLibraryScreen browser )
	{
		return browser.lyricTrack;
	}

	static ElsaRex getMidlet( LyricLibraryScreen browser )
	{
		return browser.midlet;
	}
}
