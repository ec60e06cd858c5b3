// Stand-in for Google Play services (a sign-in service these machines cannot have): an API that a
// client is built with; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
