/*
 * Lets the user edit two base folder paths, each in a text field of up to 128 characters. Save
 * writes both values to the MIDlet and returns, Back returns without saving, each browse command
 * opens a TextInputBrowser on one field, and the create command goes to the MIDlet. The fields
 * start empty, so loadValues must be called to show the current folders.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Form of the two base folders.
public final class SettingsForm extends javax.microedition.lcdui.Form implements CommandListener
{

	private ElsaRex midlet;
	private Displayable returnScreen;
	private Command saveCommand;
	private Command backCommand;
	private Command createFoldersCommand;
	private Command browseCommand;
	private Command browseCommand2;
	private TextField baseFolderField;
	private TextField secondBaseFolderField;

	/** Creates the form; returnRef is shown again when it closes. */
	public SettingsForm( ElsaRex midletRef, Displayable returnRef )
	{
		super( LangLoader.langString608 );
		midlet =  midletRef;
		returnScreen =  returnRef;
		this.setCommandListener( this );
		saveCommand =  new Command( LangLoader.langString8, Command.OK, 1 );
		this.addCommand( saveCommand );
		createFoldersCommand =  new Command( LangLoader.langString178, Command.ITEM, 2 );
		this.addCommand( createFoldersCommand );
		browseCommand =  new Command( LangLoader.langString451 + " " + LangLoader.langString608, Command.ITEM, 3 );
		this.addCommand( browseCommand );
		browseCommand2 =  new Command( LangLoader.langString451 + " " + LangLoader.langString608 + "2", Command.ITEM, 4 );
		this.addCommand( browseCommand2 );
		backCommand =  new Command( LangLoader.langString9, Command.BACK, 98 );
		this.addCommand( backCommand );
		baseFolderField =  new TextField( LangLoader.langString608, "", 128, TextField.ANY );
		this.append( baseFolderField );
		secondBaseFolderField =  new TextField( LangLoader.langString608 + "2", "", 128, TextField.ANY );
		this.append( secondBaseFolderField );
	}

	public final void commandAction( Command comm, Displayable disp )
	{
		// Save and back are recognised by their OK and BACK types, and the other commands by
		// identity.
		if ( comm.getCommandType(  ) == Command.OK )
		{
			midlet.setBaseFolder( baseFolderField.getString(  ) );
			midlet.setSecondBaseFolder( secondBaseFolderField.getString(  ) );
			goBack(  );
		}
		else if ( comm.getCommandType(  ) == Command.BACK )
		{
			goBack(  );
		}
		else if ( comm == browseCommand )
		{
			openFolderPicker( 0 );
		}
		else if ( comm == browseCommand2 )
		{
			openFolderPicker( 1 );
		}
		else if ( comm == createFoldersCommand )
		{
			midlet.createFolders(  );
		}
	}

	public final void loadValues(  )
	{
		baseFolderField.setString( midlet.getBaseFolder(  ) );
		secondBaseFolderField.setString( midlet.getSecondBaseFolder(  ) );
	}

	private void goBack(  )
	{
		// With no return screen given, the main screen is shown.
		if ( returnScreen != null )
		{
			Display.getDisplay( midlet ).setCurrent( returnScreen );
		}
		else 
		{
			midlet.showMainScreen(  );
		}
	}

	private void openFolderPicker( int fieldIndex )
	{
		// Index 0 picks the first field and any other value the second; the browser gets this form
		// to return to.
		TextField sourceField = fieldIndex == 0 ? baseFolderField : secondBaseFolderField;
		TextInputBrowser editor = new TextInputBrowser( midlet, this, sourceField );
		Display.getDisplay( midlet ).setCurrent( editor );
	}
}
