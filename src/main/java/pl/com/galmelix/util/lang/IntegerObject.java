package pl.com.galmelix.util.lang;

/**
 * Zmienna wartość całkowita przekazywana przez referencję (np. licznik w mapie).
 */
public class IntegerObject
{
	/** Wartość. */
	public int value;

	public IntegerObject(int value)
	{
		this.value = value;
	}
}
