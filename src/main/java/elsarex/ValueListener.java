/*
 * Callback that receives a changed int value together with its type code.
 */
package elsarex;

public abstract interface ValueListener
{
	public abstract void onChanged(int type, int value);
}
