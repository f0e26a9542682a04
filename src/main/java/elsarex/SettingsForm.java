package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Form with two editable text values.
public final class SettingsForm extends javax.microedition.lcdui.Form implements CommandListener
{

	private ElsaRex midlet;
	private Displayable returnScreen;
	private Command saveCommand;
	private Command backCommand;
	private Command actionCommand;
	private Command firstCommand;
	private Command secondCommand;
	private TextField firstField;
	private TextField secondField;

	/** Creates the form; returnRef is shown again when it closes. */
	public SettingsForm( ElsaRex midletRef, Displayable returnRef )
	{
		super( LangLoader.langString608 );
		midlet =  midletRef;
		returnScreen =  returnRef;
		this.setCommandListener( this );
		// commandAction treats any OK command as save and any BACK command as back. The three ITEM
		// commands are matched by identity.
		saveCommand =  new Command( LangLoader.langString8, Command.OK, 1 );
		this.addCommand( saveCommand );
		actionCommand =  new Command( LangLoader.langString178, Command.ITEM, 2 );
		this.addCommand( actionCommand );
		firstCommand =  new Command( LangLoader.langString451 + " " + LangLoader.langString608, Command.ITEM, 3 );
		this.addCommand( firstCommand );
		secondCommand =  new Command( LangLoader.langString451 + " " + LangLoader.langString608 + "2", Command.ITEM, 4 );
		this.addCommand( secondCommand );
		backCommand =  new Command( LangLoader.langString9, Command.BACK, 98 );
		this.addCommand( backCommand );
		// Each field accepts at most 128 characters.
		firstField =  new TextField( LangLoader.langString608, "", 128, TextField.ANY );
		this.append( firstField );
		secondField =  new TextField( LangLoader.langString608 + "2", "", 128, TextField.ANY );
		this.append( secondField );
	}

	/**
	 * Save stores both fields before leaving. Back leaves typed text in the fields until
	 * loadValues runs again.
	 */
	public final void commandAction( Command comm, Displayable disp )
	{
		if ( comm.getCommandType(  ) == Command.OK )
		{
			midlet.setBaseFolder( firstField.getString(  ) );
			midlet.setSecondBaseFolder( secondField.getString(  ) );
			goBack(  );
		}
		else if ( comm.getCommandType(  ) == Command.BACK )
		{
			goBack(  );
		}
		else if ( comm == firstCommand )
		{
			openEditor( 0 );
		}
		else if ( comm == secondCommand )
		{
			openEditor( 1 );
		}
		else if ( comm == actionCommand )
		{
			midlet.createFolders(  );
		}
	}

	/**
	 * Overwrites the fields with the stored values, which discards any unsaved edits.
	 */
	public final void loadValues(  )
	{
		firstField.setString( midlet.getBaseFolder(  ) );
		secondField.setString( midlet.getSecondBaseFolder(  ) );
	}

	/**
	 * Goes home when no return screen was given.
	 */
	private void goBack(  )
	{
		if ( returnScreen != null )
		{
			Display.getDisplay( midlet ).setCurrent( returnScreen );
		}
		else 
		{
			midlet.showMainScreen(  );
		}
	}

	/**
	 * Index 0 edits the first field, and any other value edits the second.
	 */
	private void openEditor( int pageIndex )
	{
		TextField sourceField = pageIndex == 0 ? firstField : secondField;
		TextInputBrowser editor = new TextInputBrowser( midlet, this, sourceField );
		Display.getDisplay( midlet ).setCurrent( editor );
	}
}
