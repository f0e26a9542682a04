package elsarex;

import javax.microedition.lcdui.Graphics;

// Screen for editing a list of lyric files.
public final class LyricBrowser extends ListCanvas
{
	/**
	 * Capacity of titles and files. addEntry drops further entries once count reaches it.
	 */
	private static int maxEntries = LyricCanvas.frameDelay;
	private String playingPath;
	/**
	 * Set by every edit. It is cleared only after the list is saved in the back action.
	 */
	private boolean dirty;
	private ElsaRex midlet2;
	private LyricCanvas store;
	private int mode;
	private String[] files;
	private int count;
	private String[] titles;
	private String currentPath;
	private MenuModel menu;

	/** Creates the lyric list screen. */
	public LyricBrowser( ElsaRex parentMidlet, LyricCanvas storeRef )
	{
		super( parentMidlet );
		currentPath = "";
		playingPath = "";
		dirty = false;
		count = 0;
		// Both arrays are allocated once at full capacity. Only the first count slots are in use.
		titles = new String[maxEntries];
		files = new String[maxEntries];
		midlet2=parentMidlet;
		store = storeRef;
		String[] mainLabels={
			LangLoader.langString146,
			LangLoader.langString147,
			LangLoader.langString141,
			LangLoader.langString148,
			LangLoader.langString149,
			LangLoader.langString142,
			LangLoader.langString547,
			LangLoader.langString9
		};
		menu=new MenuModel(
			0,
			mainLabels
		);
		setMenu( 1, menu );
		setSoftkeys(
			LangLoader.langString134,LangLoader.langString144,LangLoader.langString146
		);
		setTitleShown( true );
		setFooterShown( true );
		setShowNumbers( true );
	}

	@Override
	protected final void onKeyRepeat( int keyCode )
	{
		keyPressed( keyCode );
	}

	@Override
	protected final void paint( Graphics gc )
	{
		gc.setColor( 0x00FFFFFF );
		gc.fillRect( 0, 0, width, height );
		super.paint( gc );
	}
	private void popLevel(  )
	{
		// Rebuilds the visible list from the first count entries of files, with an icon chosen
		// from each name.
		String[] trackNames=new String[count];
		System.arraycopy(files, 0, trackNames, 0, count);
		int[] trackTypes=new int[trackNames.length];

		for(int i=0;i<trackTypes.length;i++){
			trackTypes[i]=FileAccess.getIconOffset( trackNames[i] );
		}

		setItemsAt(
			trackNames,
			trackTypes
		);
	}
	/**
	 * Resets count and refills the arrays. The playing path is copied from the store's in-memory
	 * lines, and any other path is loaded through the store.
	 */
	private void loadPath( String trackPath )
	{
		count =  0;
		playingPath =  store.getCurrentPath(  );
		String[] trackNames;
		int trackCount;
		if ( trackPath.equals( playingPath ) )
		{
			trackCount = store.getLineCount( );
			if ( trackCount > 0 )
			{
				trackNames =  store.getLyricTexts( );
				String[] trackFiles =  store.getLyricTimes(  );
				int currentIndex = store.getPlayIndex(  );
				for ( int i = 0; i < trackCount; i++ )
				{
					titles[i] =  trackNames[i];
					files[i] =  trackFiles[i];
					this.incrementCount(  );
				}
				// A play index of 0 or outside the list selects the first entry.
				if ( currentIndex > 0 && currentIndex < trackCount )
				{
					this.setSelectedIndex( currentIndex );
				}
				else 
				{
					this.setSelectedIndex( 0 );
				}
			}
		}
		else 
		{
			// loadLyrics writes into titles and files directly. The loop only brings count up to
			// the returned size.
			trackCount =  store.loadLyrics( titles, files, trackPath);
			if ( trackCount > 0 )
			{
				for ( int i = 0; i < trackCount; i++ )
					this.incrementCount(  );
				this.setSelectedIndex( 0 );
			}
			else 
			{
				this.setSelectedIndex( 0 );
			}
		}
		this.popLevel(  );
	}
	public final void addAll( String filePath, String[] fileList, int fileCount )
	{
		// When the edited list is the one playing, it is reread from the store and fileList is
		// ignored.
		if ( currentPath.equals( store.getCurrentPath(  ) ) )
		{
			loadPath( currentPath );
		}
		else 
		{
			// If fileCount exceeds the array length, nothing is added, but the list is still
			// redrawn.
			if ( fileList != null && fileCount <= fileList.length )
			{
				for ( int i = 0; i < fileCount; i++ )
				{
					this.addEntry( filePath, fileList[i] );
				}
			}
			this.popLevel(  );
		}
		dirty =  true;
	}

    public final void addFile( String filePath, String fileName )
	{
        if ( currentPath.equals( store.getCurrentPath(  ) ) )
		{
            loadPath( currentPath );
		}
		else 
		{
            addEntry( filePath, fileName );
            this.popLevel(  );
        }
		dirty =  true;
	}

	private void addEntry( String entryPath, String entryName )
	{
		int trackType = FileAccess.getMediaType( entryName );
		// Only media types 1 to 9 are accepted. dirty is set even when nothing was added.
		if ( count < maxEntries && trackType >= 1 && trackType <= 9 )
		{
			// The path goes into titles and the name into files.
			titles[count] =  entryPath;
			files[count] =  entryName;
			this.incrementCount(  );
		}
		dirty =  true;
	}

	/**
	 * mode holds the intent given to open: 0 main, 1 list, 2 browser. Any other value does
	 * nothing.
	 */
	private void runAction(  )
	{
		switch ( mode )
		{
			case 0:
				midlet2.showMainScreen( false, false );
				break;
			case 1:
				midlet2.showPlayerScreen(  );
				break;
			case 2:
				midlet2.showReaderScreen( 0 );
				break;
		}
	}

	private void incrementCount(  )
	{
		count++;
	}

	public final String getPath( )
	{
		return currentPath;
	}

	public final void open( int intent, String pathIn )
	{
		mode =  intent;
		// A null or empty path keeps the previous list, but mode is still updated. The title is
		// the text after the last '/', e.g. "a/b/c.lrc" gives "c.lrc".
		if ( pathIn != null && ( ! pathIn.equals( "" ) ) )
		{
			currentPath =  pathIn;
			this.loadPath( currentPath );
			int sepIndex =  currentPath.lastIndexOf( '/' );
			if ( sepIndex >= 0 )
				this.setTitle( currentPath.substring( sepIndex + 1 ) );
			else 
				this.setTitle( currentPath );
		}
	}

	@Override
	protected final void handleAction( MenuModel source, int action, int index )
	{

	if(source==null){
            switch (action) {
                case -1:
					break;
				case -3:
					// Saves only an unplaying list that has changed. Edits to the playing list are
					// passed to the store as they happen.
					if ( ( ! currentPath.equals( playingPath ) ) && dirty )
					{
						store.saveLyrics( titles, files, count, currentPath );
						currentPath = playingPath;
						dirty = false;
					}
					this.runAction(  );
					break;
				case -2:
					// Picking an entry plays it only when this is the playing list.
					if ( currentPath.equals( playingPath ) )
					{
						store.selectTrack( index );
					}
					break;
			}
		}
	else if ( source == menu )
		{
			switch ( action )
			{
				case 0:
					// Reread because the store may have switched lists since this one was loaded.
					playingPath =  store.getCurrentPath(  );
					if ( currentPath.equals( playingPath ) )
					{
						store.selectTrack( index );
					}
					break;
				case 1:
					midlet2.chooseLyricFiles( this );
					dirty =  true;
					break;
				case 2:
					// An empty list has nothing to remove.
					if ( count == 0 )
						break;
					if ( currentPath.equals( playingPath ) )
					{
						store.removeTrack( index );
					}
					// Shifts the later entries down and blanks the last slot. With count 4 and
					// index 1, slots 2 and 3 move to 1 and 2, and slot 3 is blanked.
					int maxIndex =  count;
					for ( int i = index; i < maxIndex - 1; i++ )
					{
						titles[i] =  titles[i + 1];
						files[i] =  files[i + 1];
					}
					titles[maxIndex - 1] =  "";
					files[maxIndex - 1] =  "";
					count--;
					dirty =  true;
					popLevel(  );
					break;
				case 3:
					// The first entry has nothing above it to swap with.
					if ( index > 0 )
					{
						if ( currentPath.equals( playingPath ) )
						{
							store.moveTrackUp( index );
						}
						String tmpTitle =  titles[index - 1];
						String tmpFile =  files[index - 1];
						titles[index - 1] =  titles[index];
						files[index - 1] =  files[index];
						titles[index] =  tmpTitle;
						files[index] =  tmpFile;
						dirty =  true;
						popLevel(  );
					}
					break;
				case 4:
					// The last entry has nothing below it to swap with.
					if ( index < count - 1 )
					{
						if ( currentPath.equals( playingPath ) )
						{
							store.moveTrackDown( index );
						}
						String tmpTitle =  titles[index + 1];
						String tmpFile =  files[index + 1];
						titles[index + 1] =  titles[index];
						files[index + 1] =  files[index];
						titles[index] =  tmpTitle;
						files[index] =  tmpFile;
						dirty =  true;
						popLevel(  );
						popLevel(  );
					}
					break;
				case 5:
					if ( currentPath.equals( playingPath ) )
					{
						store.clearTracks(  );
					}
					// Old array contents stay in place but are ignored beyond count.
					count =  0;
					dirty =  true;
					popLevel(  );
					break;
				case 6:
					playingPath =  store.getCurrentPath(  );
					if ( currentPath.equals( playingPath ) )
					{
						this.setSelectedIndex( store.getPlayIndex(  ) );
					}
					break;
				case 7:
					this.runAction(  );
					break;
			}
		}
	}
}
