package pl.com.galmelix.util.html;

/**
 * Oznacza atrybuty niosące kolor HTML (nazwa lub postać heks, np. FF00FF).
 */
public interface HTMLColor
{
}
