import java.util.Random;

/**
 * Random source for generated labels: two random numbers and values below a
 * bound.
 */
public class Randomizer {

	private final Random random = new Random();
	// two non-negative random numbers
	public long first = random.nextLong() >>> 1, second = random.nextLong() >>> 1;

	/**
	 * @return a random value from 0 to n - 1
	 */
	public int next(int n) {
		return random.nextInt(n);
	}
}
