// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): a Graph method.
package com.facebook;

/**
 * Only GET here; the SDK also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
