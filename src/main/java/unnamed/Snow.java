/*
 * Draws an animated snow or storm effect on a 240x320 screen from 50 particles in static arrays,
 * split into three layers by layerBounds. render chooses the behaviour from mode: 3 drifts
 * particles down with a random sideways wobble, 1 draws slanted streaks pushed by windSpeed, and 2
 * adds lightning and a white flash to those streaks. Each moving path ends with updateWind.
 * Because the arrays, mode and frame counter are static, a new instance rescatters the particles
 * and sets mode 3 for all instances.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Snow{
	private static int particleCount = 50;
	
	private static int[] particleX = new int[particleCount];

	private static int[] particleY = new int[particleCount << 1];

	/**
	 * Two slots per particle, used in mode 3: [2i] is the drift direction (1 left, 2 right, 3
	 * none) and [2i+1] counts frames until a new direction is picked.
	 */
	private static int[] particleData = new int[particleCount << 1];

	/**
	 * Layer ends: with 50 particles they are 50/3-10 = 6, 100/3-5 = 28 and 50, giving layers 0-5,
	 * 6-27 and 28-49.
	 */
	private int[] layerBounds = new int[3];		

	private static int frameCounter	= 0;

	private int windSpeed;

	private static short minDelay = 10;

	private static short maxDelay = 20;

	private static int mode;

	private int step;

	private int loopLength;

	private static Random random = new Random();

	public Snow(int speed){
		initParticles();
		mode = 3;
		frameCounter = 0;
	}

	private void initParticles(){
		layerBounds[0] = particleCount / 3 - 10;
		layerBounds[1] = (particleCount << 1) / 3 - 5;
		layerBounds[2] = particleCount;					

		for(int i = 0; i < particleCount; i++){
			particleX[i] = randomRange(0, 240);
			// Negative y starts particles up to one screen above the top, so they enter gradually.
			particleY[i] = -randomRange(0, 320);
		}
	}
	
	private void drawAndMove(Graphics g){
		int wind = windSpeed;
		g.setColor(208, 208, 208);

		for(int i = layerBounds[0]; --i >= 0; )
			g.drawLine(particleX[i], particleY[i], particleX[i] + 2, particleY[i] + 5);

		g.setColor(208, 208, 208);

		for(int i = layerBounds[1]; --i >= layerBounds[0]; )
			g.drawLine(particleX[i], particleY[i], particleX[i] + 2, particleY[i] + 5);

		g.setColor(255, 255, 255);

		for(int i = layerBounds[2]; --i >= layerBounds[1]; )
			g.drawLine(particleX[i], particleY[i], particleX[i] + 2, particleY[i] + 6);

		for(int i = layerBounds[0]; --i >= 0; ){
			particleX[i] += wind + 2;
			particleY[i] = particleY[i] + 6;

			// Each layer is recycled once it falls past a random depth (80-106, 106-213 and
			// 240-320 for the three layers) or passes the right edge; respawning at negative x
			// lets the wind carry particles back in.
			if(particleX[i] > 240 || particleY[i] > randomRange(80, 106)){
				particleX[i] = randomRange(-80, 240);

				particleY[i] = randomRange(-4, 80);
			}				
		}

		for(int i = layerBounds[1]; --i >= layerBounds[0]; ){
			particleX[i] = particleX[i] + 2 + wind;
			particleY[i] = particleY[i] + 6;

			if(particleX[i] > 240 || particleY[i] > randomRange(106, 213)){
				particleX[i] = randomRange(-160, 240);

				particleY[i] = randomRange(-4, 80);
			}
		}

		for(int i = layerBounds[2]; --i >= layerBounds[1]; ){
			particleX[i] = particleX[i] + 3 + wind;
			particleY[i] = particleY[i] + 9;

			if(particleX[i] > 240 || particleY[i] > randomRange(240, 320)){
				particleX[i] = randomRange(-80, 240);

				particleY[i] = randomRange(-4, 80);
			}
		}

		updateWind();
	}
	
	/**
	 * Calm lasts until the 41st call, which sets a gust of 4; the post-increment test fires when
	 * the old counter is 9, so the gust drops by 1 every 10 calls and reaches 0 after 40.
	 */
	private void updateWind(){
		if(windSpeed == 0){
			if(++frameCounter > 40){
				frameCounter = 0;

				windSpeed = 4;
			}
		}else
		if(windSpeed > 0){
			if(frameCounter++ > 8){
				frameCounter = 0;

				windSpeed--;					
			}
		}else
		if(windSpeed < 0){
			if(frameCounter++ > 8){
				frameCounter = 0;

				windSpeed++;
			}
		}
	}
	
	public final void render(final Graphics g){
		if(mode == 3){
			g.setColor(208, 208, 208);

			for(int i = 0; i < layerBounds[0]; i++)
				g.fillRect(particleX[i], particleY[i], 1, 1);

			g.setColor(208, 208, 208);

			for(int i = layerBounds[0]; i < layerBounds[1]; i++)
				g.fillRect(particleX[i], particleY[i], 2, 2);

			g.setColor(255, 255, 255);

			for(int i = layerBounds[1]; i < layerBounds[2]; i++)
				g.fillRect(particleX[i], particleY[i], 2, 2);

			for(int i = layerBounds[0]; --i >= 0; ){
				// An expired countdown picks a direction from 1 to 3 and a new countdown of
				// minDelay to maxDelay frames; slots start at 0, so a particle has no sideways
				// drift on its first frame.
				if(particleData[(i << 1) + 1] < 0){
					particleData[(i << 1)] 		= randomRange(1, 3);

					particleData[(i << 1) + 1] 	= randomRange(minDelay, maxDelay);
				}

				particleData[(i << 1) + 1]--;

				// Sideways motion wraps: at x <= -2 the particle moves to 237-239, and at x >= 240
				// it moves to 1-3.
				if(particleData[(i << 1)] == 1){
					if(particleX[i] > -2)
						particleX[i] = particleX[i] - 1;
					else
						particleX[i] = 240 - randomRange(1, 3);
				}else
				if(particleData[(i << 1)] == 2){
					if(particleX[i] < 240)
						particleX[i] = particleX[i] + 1;
					else
						particleX[i] = randomRange(1, 3);
				}

				particleY[i] = particleY[i] + 1;

				if(particleY[i] > 320){
					particleX[i] = randomRange(0, 240);

					particleY[i] = randomRange(0, -4);
				}
			}

			for(int i = layerBounds[1]; --i >= layerBounds[0]; ){
				if(particleData[(i << 1) + 1] < 0){
					particleData[(i << 1)] 		= randomRange(1, 3);

					particleData[(i << 1) + 1] 	= randomRange(minDelay, maxDelay);
				}

				particleData[(i << 1) + 1]--;

				if(particleData[(i << 1)] == 1){
					if(particleX[i] > -2)
						particleX[i] = particleX[i] - 1;
					else
						particleX[i] = 240 - randomRange(1, 3);
				}else
				if(particleData[(i << 1)] == 2){
					if(particleX[i] < 240)
						particleX[i] = particleX[i] + 1;
					else
						particleX[i] = randomRange(1, 3);
				}

				particleY[i] = particleY[i] + 2;

				if(particleY[i] > 320){
					particleX[i] = randomRange(0, 240);

					particleY[i] = randomRange(0, -6);
				}
			}

			for(int i = layerBounds[2]; --i >= layerBounds[1]; ){
				if(particleData[(i << 1) + 1] < 0){
					particleData[(i << 1)] 		= randomRange(1, 3);

					particleData[(i << 1) + 1] 	= randomRange(minDelay, maxDelay);
				}

				particleData[(i << 1) + 1]--;

				if(particleData[(i << 1)] == 1){
					if(particleX[i] > -2)
						particleX[i] = particleX[i] - 2;
					else
						particleX[i] = 240 - randomRange(1, 3);
				}else
				if(particleData[(i << 1)] == 2){
					if(particleX[i] < 240)
						particleX[i] = particleX[i] + 2;
					else
						particleX[i] = randomRange(1, 3);
				}

				particleY[i] = particleY[i] + 1;

				if(particleY[i] > 320){
					particleX[i] = randomRange(0, 240);

					particleY[i] = randomRange(0, -10);
				}
			}

			updateWind();
		}else
		if(mode == 1)
			drawAndMove(g);
		else
		if(mode == 2){
			drawAndMove(g);

			g.setColor(0x00ffffff);
			
			// Step 0 draws a bolt and picks the cycle length, and step 1 flashes the whole screen;
			// a length of 2 alternates bolt and flash every frame, while 100-200 leaves a long
			// pause.
			if(step == 0){
				int cycleChoice 	= randomRange(0, 1);
				int boltX 		= randomRange(30, 210);
				int boltY 		= -1;
				int level 	= 5;

				drawLightning(g, boltX, boltY, level);

				if(cycleChoice == 1)
					loopLength = randomRange(100, 200);
				else
					loopLength = 2;
			}else
			if(step == 1)
				g.fillRect(0, 0, 240, 320);

			step++;
			step %= loopLength;
		}
	}

	/**
	 * Each segment is up to two parallel lines; the k = 0 segment continues the trunk at the same
	 * level, and any other segment, drawn with a one-in-two chance, starts a one-segment branch at
	 * level 1. With segments 20-50 px tall, the trunk ends within 17 segments, or sooner if x
	 * leaves the screen.
	 */
	private void drawLightning(Graphics g, int x, int y, int level){
		int lineWidth 	= 2;
		int len 		= 0;
		int offset 		= 0;

		// A segment starting off the left, right or bottom of the 240x320 screen is not drawn.
		if(x < 0 || y > 320 || x > 240) return;

		for(int k = 0; k < level; k++){
			g.setColor(0x00ffffff);

			if(k == 0 || randomRange(0, 1) != 0){
				if(k == 0 && level != 1){
					len = randomRange(20, 50);

					// The first trunk segment leans by a third of its length, e.g. len 45 gives
					// -15 or 15; other segments lean 16 to 35 px either way.
					offset = len / 3 * randomNonZero(-1, 1, 0);
				}else{
					len = randomRange(20, 50);
					int minOffset = 15;

					offset = randomNonZero(-20, 20, 0);

					if(offset < 0)
						offset -= minOffset;
					else
						offset += minOffset;
				}

				for(int i = 0; i < level && i < lineWidth; i++)
					g.drawLine(x + i, y, x + i + offset, y + len);

				if(level != 1)
					if(k == 0)
						drawLightning(g, x + offset, y + len, level);
					else
						drawLightning(g, x + offset, y + len, 1);
			}
		}
	}

	private static int randomRange(int min, int max){
		// Math.abs(Integer.MIN_VALUE) stays negative, so the remainder can fall below min, and the
		// clamps keep the result in range; e.g. randomRange(30, 210) with 1000 gives 1000 % 181 +
		// 30 = 125.
		int result = Math.abs(random.nextInt());

		result = result % (max - min + 1) + min;

		if(result > max)
			result = max;

		if(result < min)
			result = min;

		return result;		
	}

	private static int randomNonZero(int min, int max, int minVal){
		int ret;

		// Retries until a non-zero value comes up, so the range must contain one.
		while((ret = randomRange(min, max)) == 0)
			;

		return ret;
	}
	
	
}
