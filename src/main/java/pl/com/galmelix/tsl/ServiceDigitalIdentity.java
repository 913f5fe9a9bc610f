/*
 * Declares an empty class with no fields or methods of its own.
 */
package pl.com.galmelix.tsl;

public class ServiceDigitalIdentity {

}
