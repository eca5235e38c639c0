/*
 * Produces pseudo-random ints reduced by a caller-given bound, drawn either from a per-instance
 * generator or from one class-wide generator, each seeded with the current time in milliseconds.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{

	private Random random = new Random();

	private static Random sharedRandom = new Random();

	public RandomUtil()
    {
		random.setSeed(System.currentTimeMillis());
	}

	public final int nextBounded(int bound)
    {
		int value = random.nextInt();
		if(value < 0)
        {
			// Clearing the sign bit leaves no negative value, Integer.MIN_VALUE (its own negative) too.
			value &= Integer.MAX_VALUE;
		}
		return value % bound;
	}
	
	/**
	 * Unlike nextBounded, this keeps the sign of nextInt, so for modulus 10 the result lies
	 * anywhere from -9 to 9.
	 */
	public final int nextIntMod(int modulus)
    {
		int value = random.nextInt();
		return value % modulus;
	}

	public static int nextStaticBounded(int bound)
    {
		int value = sharedRandom.nextInt();
		if(value < 0)
        {
			value &= Integer.MAX_VALUE;
		}
		return value % bound;
	}

	static
    {
		sharedRandom.setSeed(System.currentTimeMillis());
	}
	
}
