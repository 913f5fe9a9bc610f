package pl.com.galmelix.util.lang;

/**
 * Zmienna wartość logiczna przekazywana przez referencję.
 */
public class BooleanObject
{
	/** Wartość; ustawiana także z innych wątków. */
	public volatile boolean value;

	public BooleanObject(boolean value)
	{
		this.value = value;
	}
}
