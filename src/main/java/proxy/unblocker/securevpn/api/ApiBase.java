/*
 * Declares an abstract class with no members, so it can serve only as a supertype.
 */
package proxy.unblocker.securevpn.api;

public abstract class ApiBase {
}
