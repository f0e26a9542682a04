/*
 * Shuts the app down on its own thread: destroyApp(true), printing any RuntimeException, then
 * notifyDestroyed, then clears ElsaRex.instance.
 */
package elsarex;

final class QuitThread extends Thread
{
		 
	QuitThread( ElsaRex parent )
	{
    }
			
	public final void run(  )
	{
		try
		{
			ElsaRex.instance.destroyApp( true );
		}
		catch ( RuntimeException x )
		{
			x.printStackTrace(  );
		}
		ElsaRex.instance.notifyDestroyed(  );
		ElsaRex.instance =  null;
		System.out.println( "quitApp..." );
	}
}
