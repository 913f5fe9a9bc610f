/*
 * Declares a class whose main method does nothing when run.
 */
package pl.com.galmelix.xml.tasks.els;

public class Wersja {

    public static void main(String[] args) {
    }

}
