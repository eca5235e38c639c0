/*
 * Runs a frame-driven intro in which render is called once per frame and a frame counter moves
 * phase forward. The phases are loading, a logo-and-rating screen, a wait for one of two key
 * codes, a static three-face title card, a scripted face-and-icon animation, and a short tail. The
 * first render loads every image from the logo pack. Phase 5 draws nothing; at its end it sets
 * finished and drops every image reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
	/**
	 * 1 shows the logo only, 2 adds the banner and waits for a key, 3 is the static title faces, 4
	 * plays sequence, and 5 is the wind-down.
	 */
	private int phase;

	private IntroScene context;

	private int stars;
	
    private int screenWidth;

    private int screenHeight;

	private Image logo;

	private Image ratingImage;

	private Image starEmpty;

	private Image starFull;

	private Image banner;

	private Image leftIcon = null, rightIcon = null, title = null;

	private Image[] faces;

	private SoundPlayer sound;

	private boolean finished = false;

	/**
	 * Counts renders, but phase changes also rewrite it: 60 on leaving phase 2 and 100 on leaving
	 * phase 4. Phase 5 adds a second increment on each frame.
	 */
	private int frameCounter = 0;

	private static int stepDelay = 40;

	private int step = 0;

	private int[] xPositions = new int[] { 35, 88, 140 };

	private int[] faceYOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };

	/**
	 * Values that choose what a kind-5 slot draws: 18 draws the left icon, 15 draws faces[5], -2
	 * draws the right icon, and 0 draws nothing.
	 */
	private int[] iconIds = new int[] { 18, 15, -2, 0 };

	/**
	 * One row per animation frame, 33 rows in all, where entries 2i and 2i+1 give slot i a kind
	 * and a value. Kind -1 leaves the slot empty and kind 5 draws according to iconIds. Any other
	 * kind is an index into faces, with the value as a vertical offset; kinds 3 and 4 also move
	 * that face to the left and right slot positions.
	 */
	private int[][] sequence = new int[][] {
			new int[] { 2, faceYOffsets[2], 0, faceYOffsets[2], 1, faceYOffsets[2], stepDelay },
			new int[] { 2, faceYOffsets[1], 0, faceYOffsets[1], 1, faceYOffsets[1], stepDelay },
			new int[] { 2, faceYOffsets[0], 0, faceYOffsets[0], 1, faceYOffsets[0], stepDelay },
			new int[] { -1, iconIds[0], -1, iconIds[0], -1, iconIds[0], stepDelay },
			new int[] { -1, iconIds[0], 5, iconIds[0], -1, iconIds[0], stepDelay },
			new int[] { -1, iconIds[0], 5, iconIds[1], -1, iconIds[0], stepDelay },
			new int[] { -1, iconIds[0], 5, iconIds[2], -1, iconIds[0], stepDelay },
			new int[] { -1, iconIds[0], 5, iconIds[3], -1, iconIds[0], stepDelay },
			new int[] { -1, iconIds[0], 5, iconIds[0], -1, iconIds[0], stepDelay },
			new int[] { -1, iconIds[0], 5, iconIds[1], 5, iconIds[0], stepDelay },
			new int[] { -1, iconIds[0], 5, iconIds[2], 5, iconIds[1], stepDelay },
			new int[] { 5, iconIds[0], 5, iconIds[3], 5, iconIds[2], stepDelay },
			new int[] { 5, iconIds[1], 5, iconIds[0], 5, iconIds[3], stepDelay },
			new int[] { 5, iconIds[2], 5, iconIds[1], 5, iconIds[0], stepDelay },
			new int[] { 5, iconIds[3], 5, iconIds[2], 5, iconIds[1], stepDelay },
			new int[] { 5, iconIds[0], 5, iconIds[3], 5, iconIds[2], stepDelay },
			new int[] { 5, iconIds[1], 5, iconIds[0], 5, iconIds[3], stepDelay },
			new int[] { 5, iconIds[2], 2, faceYOffsets[0], 5, iconIds[0], stepDelay },
			new int[] { 5, iconIds[3], 2, faceYOffsets[1], 5, iconIds[1], stepDelay },
			new int[] { 5, iconIds[0], 2, faceYOffsets[2], 5, iconIds[2], stepDelay },
			new int[] { 5, iconIds[1], 2, faceYOffsets[3], 5, iconIds[3], stepDelay },
			new int[] { 5, iconIds[2], 2, faceYOffsets[4], 5, iconIds[0], stepDelay },
			new int[] { 5, iconIds[3], 2, faceYOffsets[5], 5, iconIds[1], stepDelay },
			new int[] { 3, faceYOffsets[0], 2, faceYOffsets[6], 5, iconIds[2], stepDelay },
			new int[] { 3, faceYOffsets[1], 2, faceYOffsets[6], 5, iconIds[3], stepDelay },
			new int[] { 3, faceYOffsets[2], 2, faceYOffsets[6], 5, iconIds[0], stepDelay },
			new int[] { 3, faceYOffsets[3], 2, faceYOffsets[6], 5, iconIds[1], stepDelay },
			new int[] { 3, faceYOffsets[4], 2, faceYOffsets[6], 5, iconIds[2], stepDelay },
			new int[] { 3, faceYOffsets[5], 2, faceYOffsets[6], 5, iconIds[3], stepDelay },
			new int[] { 4, faceYOffsets[0], 2, faceYOffsets[6], 3, faceYOffsets[6], stepDelay },
			new int[] { 4, faceYOffsets[1], 2, faceYOffsets[6], 3, faceYOffsets[6], stepDelay },
			new int[] { 4, faceYOffsets[2], 2, faceYOffsets[6], 3, faceYOffsets[6], stepDelay },
			new int[] { 4, faceYOffsets[6], 2, faceYOffsets[6], 3, faceYOffsets[6], 1000 } };

	/**
	 * Passes a fixed rating of 3 to the constructor, so the logo screen shows three full stars and
	 * two empty ones.
	 */
	public static SplashScreen create(int id, IntroScene canvas, int
			rating, int width, int height, GameMidlet holder)
    {

		return new SplashScreen(3, canvas, 1, width, height, holder);

	}

    private SplashScreen(int rating, IntroScene canvas, int animation, int width, int height, GameMidlet holder)
    {

		

		stars = rating;
		context = canvas;
		phase = 0;
		screenWidth = width;
		screenHeight = height;
	}

    public final boolean isFinished()
    {
		return finished;
	}

    private void drawLogo(Graphics g)
    {
		g.setColor(14, 18, 11);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int x = screenWidth >> 1;
		int y = screenHeight / 3;
		if (screenWidth == 320)
			y -= 10;
		g.drawImage(logo, x, y, Graphics.HCENTER | Graphics.VCENTER);
		if (stars > 0)
        {
			int ratingWidth = ratingImage.getWidth();
			int ratingHeight = ratingImage.getHeight();
			int ratingX = 0;
			int ratingY = 0;
			int starWidth = starFull.getWidth();
			int starHeight = starFull.getHeight();
			int intervalX = 0;
			if (screenWidth == 240)
            {
				ratingX = 30;
				ratingY = 167;
				intervalX = 6;
			} else if (screenWidth == 320)
            {
				ratingX = 70;
				ratingY = 122;
				intervalX = 6;
			} else if (screenWidth == 208)
            {
				ratingX = 28;
				ratingY = 108;
				intervalX = 4;
			} else
            {
				ratingX = 22;
				ratingY = 108;
				intervalX = 2;
			}
			// Stars start one gap after the rating label and are centred on its height. For
			// example, at width 240 with a 40-wide label and 12-wide stars, they begin at x 76 and
			// step by 18.
			int starX = ratingX + intervalX + ratingWidth;
			int starY = ratingY + (ratingHeight - starHeight) / 2;
			g.drawImage(ratingImage, ratingX, ratingY, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < 5; i++)
            {
				if (i < stars)
                {
					g.drawImage(starFull, starX, starY, Graphics.TOP | Graphics.LEFT);
				} else
                {
					g.drawImage(starEmpty, starX, starY, Graphics.TOP | Graphics.LEFT);
				}
				starX += intervalX + starWidth;
			}
		}
	}

	private void drawTitle(Graphics g)
    {

		int y = 0;
		if (screenWidth == 240)
        {
			y = 55;
		} else if (screenWidth == 320)
        {
			y = 15;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(14, 18, 11);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.drawImage(title, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
	}

	public final void render(Graphics g)
    {

		frameCounter++;
		// Only the first render loads images: pack entries 0 to 13 fill the fields in a fixed
		// order, with entries 5 to 10 going into faces. Phase is set to 1 in the same frame, so
		// phase 0 is never drawn.
		if (frameCounter == 1)
        {
			ratingImage = ImageLoader.loadImage("/res/logoPng.bin", 0);
			banner = ImageLoader.loadImage("/res/logoPng.bin", 1);

			title = ImageLoader.loadImage("/res/logoPng.bin", 2);

			starEmpty = ImageLoader.loadImage("/res/logoPng.bin", 3);

			starFull = ImageLoader.loadImage("/res/logoPng.bin", 4);

			faces = new Image[6];
			for (int i = 0; i < 6; i++)
            {
				faces[i] = ImageLoader.loadImage("/res/logoPng.bin", 5 + i);

			}

			leftIcon = ImageLoader.loadImage("/res/logoPng.bin", 11);

			rightIcon = ImageLoader.loadImage("/res/logoPng.bin", 12);

			logo = ImageLoader.loadImage("/res/logoPng.bin", 13);
			phase = 1;
		} else if (frameCounter == 30)
        {
			// From here frameCounter never falls back below 30, since phase changes set it only to
			// 60 or 100, so neither loading branch runs again.
			phase = 2;
			
				GameScene.loadSound();
			
		}
		switch (phase)
        {
			case 0:
			case 1:
				drawLogo(g);
				break;
			case 2:
				drawLogo(g);
				g.drawImage(banner, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			

				// Key code 65536 resets the menu sound and then falls through, so both codes move
				// to phase 3 with frameCounter at 60. Any other key keeps waiting.
				switch (Game.getInstance().getLastKey())
                {
					case 65536:
						MenuScreen.resetSound();
					case 131072:

						phase = 3;
						frameCounter = 60;
						break;
				}
				break;
			case 3:
				drawTitle(g);
				g.drawImage(faces[2], screenWidth / 2 - 52, screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
				g.drawImage(faces[0], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(faces[1], screenWidth / 2 + 50, screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
				// frameCounter runs from 61 to 65 over the next five renders, so the static card
				// lasts five frames before the animation starts.
				if(frameCounter == 65)
				{
					phase = 4;
				}
				
				break;
			case 4:
				// step rises before it is used, so rows 1 to 32 are drawn one per frame. When step
				// reaches 33, that frame draws nothing and phase 5 begins.
				step++;
				if(step >= sequence.length)
				{
					phase = 5;
					frameCounter = 100;
					break;
				}
				drawTitle(g);
				// Centres a 176-wide layout. For example, at width 240 layoutX is 32 and layoutY
				// is 52, so row 1 places faces[2] at x 67, y 166.
				int layoutX = (screenWidth - 176) >> 1;
				int layoutY = 0;
				if (screenWidth == 240)
                {
					layoutY = 52;
				}
				else if (screenWidth == 320)
                {
					layoutY = 12;
				}
				for (int i = 0; i < 3; i++)
                {
					if(sequence[step][i << 1] == -1)
					{
						continue;
					}
					int xOff = xPositions[i];
					if(sequence[step][i << 1] == 3)
					{
						xOff = xPositions[0];
					}
					else if(sequence[step][i << 1] == 4)
					{
						xOff = xPositions[2];
					}
					if(sequence[step][i << 1] == 5)
					{
						int[] faceAnchorOfs = {0, -1, -1};
						if(sequence[step][(i << 1) + 1] == iconIds[0])
						{
							g.drawImage(leftIcon, layoutX + xOff + faceAnchorOfs[i], layoutY + 73, Graphics.TOP | Graphics.HCENTER);
						}
						else if(sequence[step][(i << 1) + 1] == iconIds[1])
						{
							g.drawImage(faces[sequence[step][i << 1]], layoutX + xOff, layoutY + 100, Graphics.VCENTER | Graphics.HCENTER);
						}
						else if(sequence[step][(i << 1) + 1] == iconIds[2])
						{
							g.drawImage(rightIcon, layoutX + xOff + faceAnchorOfs[i], layoutY + 72, Graphics.TOP | Graphics.HCENTER);
						}
					}
					else
					{
						g.drawImage(faces[sequence[step][i << 1]], layoutX + xOff, layoutY + sequence[step][(i << 1) + 1] + 100, Graphics.VCENTER | Graphics.HCENTER);
					}
				}
				
				break;
			case 5:
				// Together with the increment at the top of render, frameCounter gains 2 per frame
				// from 100 and reaches 110 on the fifth frame. It never equals 110 again, so the
				// release runs once.
				frameCounter++;
				if(frameCounter == 110)
				{
					finished = true;
					sound = null;
					logo = null;
					ratingImage = null;
					starEmpty = null;
					starFull = null;
					banner = null;
					leftIcon = null;
					rightIcon = null;
					title = null;
					faces = null;
					
				}
				break;
		}
	}

}
