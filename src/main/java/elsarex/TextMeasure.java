/*
 * Measures text with the Font when TextRenderer draws natively. Otherwise it uses TextRenderer's
 * own metrics: line height is at least 24, a char below 255 takes its table width, any other char
 * takes 24, and no char is narrower than 1. String widths are sums of char widths.
 */
package elsarex;

import javax.microedition.lcdui.Font;

// Text width and height measurement helpers.
public final class TextMeasure
{
	private static int wideCharWidth = 24;
	private static int minHeight = 24;

	public static int getFontHeight( Font font )
	{
		if ( TextRenderer.isNativeDraw(  ) )
		{
			return font.getHeight(  );
		}

		int height =  TextRenderer.lineHeight(  );
		if ( height < minHeight )
			height =  minHeight;
		return height;
	}

	public static int getCharWidth( Font font, char ch )
	{
		if ( TextRenderer.isNativeDraw(  ) )
		{
			return font.charWidth( ch );
		}

		int width = 0;
		if ( ch >= 0 && ch < 255 )
		{
			width =  TextRenderer.charWidth( ch );
		}
		else if ( ch >= 0 )
		{
			width =  wideCharWidth;
		}
		if ( width <= 0 )
			width =  1;
		return width;
	}

	private static int measureChars( Font font, char[] chars, int off, int len )
	{
		int res = 0;
		// Stops at the array end, so off 2 and len 10 on 5 chars sums indices 2 to 4.
		if ( chars != null )
			for ( int i = off; i < off + len && i < chars.length; i++ )
				res +=  getCharWidth( font, chars[i] );
		return res;
	}

	public static int getStringWidth( Font font, String str )
	{
		int res = 0;
		if ( str != null )
			res +=  measureChars( font, str.toCharArray(  ), 0, str.length(  ) );
		return res;
	}

	public static int getSubstringWidth( Font font, String str, int off, int len )
	{
		int res = 0;
		if ( str != null )
			res +=  measureChars( font, str.toCharArray(  ), off, len );
		return res;
	}
}
