// Stand-in for Play Services' Api: a token naming an API to add to an API client.
package com.google.android.gms.common.api;

public class Api {
}
