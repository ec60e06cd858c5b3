// Stand-in for Google Play services (a sign-in service these machines cannot have): an OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
}
