// Stand-in for the Facebook SDK's GraphResponse (not served): handed to the Graph callback next to
// the answered object; the app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
