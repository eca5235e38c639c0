/*
 * Canvas that paints the intro scene until its paintStage returns true and then the menu screen,
 * and routes key input to that menu. Key codes are mapped to single-bit flags and kept both as
 * lastKey and in a five-entry ring buffer that the game reads with popKey. The painting flag makes
 * tick skip its step while a paint is running. The ring buffer indices are static, so any Game
 * instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Game extends Canvas 
{

	/**
	 * Returns the most recently constructed Game, or null before any construction.
	 */
	public static Game getInstance()
	{
		return instance;
	}
	
	
	public Game( Display display )
	{
		instance = this;
		setFullScreenMode( true );
		
		
		this.display = display;
		painting = false;
	}
	
	public final void vibrate()
	{
		display.vibrate( 2000 );
	}
	
	public final void stopVibrate()
	{
		display.vibrate( 0 );
	}
	
	/**
	 * paint and the key handlers call into both screens, so this must run before input or
	 * painting; a null screen is only logged.
	 */
	public final void setScreens(IntroScene logoScreen, MenuScreen gameScreen)
	{
		// introScreen
		this.introScreen = logoScreen;
		if( null == introScreen )
		{
			System.out.println( "错误：Logo实例为空！" );
		}
		
		// menuScreen
		this.menuScreen = gameScreen;
		if( null == menuScreen )
		{
			System.out.println( "错误：Game 实例为空！" );
		}	
	}
	
	/**
	 * Exceptions are printed and swallowed so painting is always cleared; frameCounter advances
	 * only on frames that did not throw.
	 */
	protected final void paint(Graphics g) 
	{
		painting = true;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// The font comes from the first paint and is reused after that.
		if (font == null) 
		{
			font = g.getFont();
		}
		try 
		{
			switch (screenState) 
			{
			case 0:
				if( introScreen.paintStage( g ) ) 
				{
					screenState = 1;
				}
				break;
			case 1:
				menuScreen.render(g);
				break;
			}
			frameCounter++;
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		painting = false;
	}
	
	public final void keyPressed( int keyCode )
	{
		lastKey = mapKeyCode( keyCode );
		pushKey( lastKey );
		// The two soft-key flags are queued and also forwarded to the menu at once.
		if( lastKey == 65536 )
		{
			menuScreen.onLeftSoftKey();
		}
		else if( lastKey == 131072 )
		{
			menuScreen.onRightSoftKey();
		}
	}
	
	public final void keyReleased( int keyCode )
	{
		keyCode = mapKeyCode( keyCode );
		menuScreen.keyReleased( keyCode );
		// Any release clears lastKey, whichever key was released.
		lastKey = 0;
	}
	
	/**
	 * Injects an already-mapped flag; unlike keyPressed, it does not touch lastKey.
	 */
	public final void pressKey( int keyCode )
	{
		pushKey( keyCode );
		
		if( keyCode == 65536 )
		{
			menuScreen.onLeftSoftKey();
		}
		else if( keyCode == 131072 )
		{
			menuScreen.onRightSoftKey();
		}
	}
		

	protected final void hideNotify()
	{
		menuScreen.suspend();
	}
		
	/**
	 * Several device codes share a flag, so -3, 2 and '4' all give 1. Unknown codes give 0, which
	 * keyPressed still queues.
	 */
	private int mapKeyCode(int keyCode) 
	{
		int key = 0;
		switch (keyCode) 
		{
			case -7: 
				key = 0x20000;
				break;
			case -6:
				key = 0x10000;
				break;
			case -5:
			case '5': 
				key = 16;
				break;
			case -4:
			case 5:
			case '6':
				key = 2;
				break;
			case -3:
			case 2:
			case '4':
				key = 1;
				break;
			case -2:
			case 6:
			case '8':
				key = 8;
				break;
			case -1:
			case 1:
			case '2':
				key = 4;
				break;
			case '#':
				key = 64;
				break;
			case '*':
				key = 32;
				break;
			case '0':
				key = 0x80;
				break;
			case '1':
				key = 256;
				break;
			case '3':
				key = 1024;
				break;
			case '7':
				key = 8192;
				break;
			case '9':
				key = 32768;
				break;
		}
		return key;
	}
	
	public final void resetKeys() 
	{
		bufferTail = 0;
		bufferHead = 0;
		lastKey = 0;
	}
	
	/**
	 * Equal indices mean empty, so at most four keys are pending. When head catches up with tail,
	 * tail advances and the oldest key is dropped.
	 */
	private void pushKey(int keyCode) 
	{
		keyBuffer[bufferHead] = keyCode;
		if (++bufferHead >= BUFFER_CAPACITY) 
		{
			bufferHead = 0;
		}
		if (bufferHead == bufferTail && ++bufferTail >= BUFFER_CAPACITY) 
		{
			bufferTail = 0;
		}
	}
	
	/**
	 * Returns 0 when empty, the same value an unmapped key produces.
	 */
	public final int popKey() 
	{
		if (bufferHead == bufferTail) 
		{
			return 0;
		}
		int keyCode = keyBuffer[bufferTail];
		if (++bufferTail == BUFFER_CAPACITY) 
		{
			bufferTail = 0;
		}
		return keyCode;
	}
	
	public final int getLastKey() 
	{
		return lastKey;
	}
	
	public final void clearLastKey() 
	{
		lastKey = 0;
	}
	
	public final boolean isIdle() 
	{
		if (!painting) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * One logic step of the menu screen once the intro is done. Returns false while a paint is
	 * still running, so the loop neither steps nor repaints until it ends.
	 */
	public final boolean tick()
	{
		if( !isIdle() )
		{
			return false;
		}
		if( screenState == 1 )
		{
			menuScreen.tick();
		}
		return true;
	}
	
	private static Game instance;
	
	public int frameCounter;
	public Font font;
	private IntroScene introScreen;
	private MenuScreen menuScreen;
	private int screenState;
	
	private int lastKey;
	/**
	 * The ring holds one fewer key than this size.
	 */
	private static final int BUFFER_CAPACITY = 5;
	private static int bufferHead = 0, bufferTail = 0;
	private static int[] keyBuffer = new int[BUFFER_CAPACITY];
	// Set by the paint thread and read by the game loop.
	private volatile boolean painting;
	private Display display;
	private int spare = 0;
}
