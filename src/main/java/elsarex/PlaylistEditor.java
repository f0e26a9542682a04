package elsarex;

import javax.microedition.lcdui.Graphics;

// Screen for editing a playlist.
public final class PlaylistEditor extends ListCanvas
{
	/**
	 * Capacity of folders and files. addEntry drops further entries once count reaches it.
	 */
	private static int maxEntries = LyricCanvas.maxTracks;
	private String playingPath;
	/**
	 * Set by every edit. It is cleared only after the list is saved in the back action.
	 */
	private boolean dirty;
	private ElsaRex midlet;
	private LyricCanvas player;
	private int mode;
	private String[] files;
	private int count;
	private String[] folders;
	private String currentPath;
	private MenuModel menu;

	/** Creates the lyric list screen. */
	public PlaylistEditor( ElsaRex parentMidlet, LyricCanvas playerRef )
	{
		super( parentMidlet );
		currentPath = "";
		playingPath = "";
		dirty = false;
		count = 0;
		// Both arrays are allocated once at full capacity. Only the first count slots are in use.
		folders = new String[maxEntries];
		files = new String[maxEntries];
		midlet=parentMidlet;
		player = playerRef;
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
	private void showFiles(  )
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
	 * Resets count and refills the arrays. The playing path is copied from the player's in-memory
	 * lines, and any other path is loaded through the player.
	 */
	private void loadPath( String trackPath )
	{
		count =  0;
		playingPath =  player.getCurrentPath(  );
		String[] trackFolders;
		int trackCount;
		if ( trackPath.equals( playingPath ) )
		{
			trackCount = player.getTrackCount( );
			if ( trackCount > 0 )
			{
				trackFolders =  player.getTrackFolders( );
				String[] trackFiles =  player.getTrackFiles(  );
				int currentIndex = player.getPlayIndex(  );
				for ( int i = 0; i < trackCount; i++ )
				{
					folders[i] =  trackFolders[i];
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
			// loadPlaylist writes into folders and files directly. The loop only brings count up to
			// the returned size.
			trackCount =  player.loadPlaylist( folders, files, trackPath);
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
		this.showFiles(  );
	}
	public final void addAll( String filePath, String[] fileList, int fileCount )
	{
		// When the edited list is the one playing, it is reread from the player and fileList is
		// ignored.
		if ( currentPath.equals( player.getCurrentPath(  ) ) )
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
			this.showFiles(  );
		}
		dirty =  true;
	}

    public final void addFile( String filePath, String fileName )
	{
        if ( currentPath.equals( player.getCurrentPath(  ) ) )
		{
            loadPath( currentPath );
		}
		else 
		{
            addEntry( filePath, fileName );
            this.showFiles(  );
        }
		dirty =  true;
	}

	private void addEntry( String entryPath, String entryName )
	{
		int trackType = FileAccess.getMediaType( entryName );
		// Only media types 1 to 9 are accepted. dirty is set even when nothing was added.
		if ( count < maxEntries && trackType >= 1 && trackType <= 9 )
		{
			// The path goes into folders and the name into files.
			folders[count] =  entryPath;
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
				midlet.showMainScreen( false, false );
				break;
			case 1:
				midlet.showPlayerScreen(  );
				break;
			case 2:
				midlet.showReaderScreen( 0 );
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
					// passed to the player as they happen.
					if ( ( ! currentPath.equals( playingPath ) ) && dirty )
					{
						player.savePlaylist( folders, files, count, currentPath );
						currentPath = playingPath;
						dirty = false;
					}
					this.runAction(  );
					break;
				case -2:
					// Picking an entry plays it only when this is the playing list.
					if ( currentPath.equals( playingPath ) )
					{
						player.selectTrack( index );
					}
					break;
			}
		}
	else if ( source == menu )
		{
			switch ( action )
			{
				case 0:
					// Reread because the player may have switched lists since this one was loaded.
					playingPath =  player.getCurrentPath(  );
					if ( currentPath.equals( playingPath ) )
					{
						player.selectTrack( index );
					}
					break;
				case 1:
					midlet.chooseLyricFiles( this );
					dirty =  true;
					break;
				case 2:
					// An empty list has nothing to remove.
					if ( count == 0 )
						break;
					if ( currentPath.equals( playingPath ) )
					{
						player.removeTrack( index );
					}
					// Shifts the later entries down and blanks the last slot. With count 4 and
					// index 1, slots 2 and 3 move to 1 and 2, and slot 3 is blanked.
					int maxIndex =  count;
					for ( int i = index; i < maxIndex - 1; i++ )
					{
						folders[i] =  folders[i + 1];
						files[i] =  files[i + 1];
					}
					folders[maxIndex - 1] =  "";
					files[maxIndex - 1] =  "";
					count--;
					dirty =  true;
					showFiles(  );
					break;
				case 3:
					// The first entry has nothing above it to swap with.
					if ( index > 0 )
					{
						if ( currentPath.equals( playingPath ) )
						{
							player.moveTrackUp( index );
						}
						String tmpFolder =  folders[index - 1];
						String tmpFile =  files[index - 1];
						folders[index - 1] =  folders[index];
						files[index - 1] =  files[index];
						folders[index] =  tmpFolder;
						files[index] =  tmpFile;
						dirty =  true;
						showFiles(  );
					}
					break;
				case 4:
					// The last entry has nothing below it to swap with.
					if ( index < count - 1 )
					{
						if ( currentPath.equals( playingPath ) )
						{
							player.moveTrackDown( index );
						}
						String tmpFolder =  folders[index + 1];
						String tmpFile =  files[index + 1];
						folders[index + 1] =  folders[index];
						files[index + 1] =  files[index];
						folders[index] =  tmpFolder;
						files[index] =  tmpFile;
						dirty =  true;
						showFiles(  );
						showFiles(  );
					}
					break;
				case 5:
					if ( currentPath.equals( playingPath ) )
					{
						player.clearTracks(  );
					}
					// Old array contents stay in place but are ignored beyond count.
					count =  0;
					dirty =  true;
					showFiles(  );
					break;
				case 6:
					playingPath =  player.getCurrentPath(  );
					if ( currentPath.equals( playingPath ) )
					{
						this.setSelectedIndex( player.getPlayIndex(  ) );
					}
					break;
				case 7:
					this.runAction(  );
					break;
			}
		}
	}
}
