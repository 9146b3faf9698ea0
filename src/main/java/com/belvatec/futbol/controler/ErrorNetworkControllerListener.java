/*
 * Callback fired once a retry finds both the device network and the server reachable.
 */
package com.belvatec.futbol.controler;

public interface ErrorNetworkControllerListener {
    public void hasConnection();
}
