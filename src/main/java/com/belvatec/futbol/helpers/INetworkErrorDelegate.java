package com.belvatec.futbol.helpers;

/**
 * Callbacks for network failure and no data, each given a NetworkHelperError.
 */
public interface INetworkErrorDelegate {
    void networkErrorHandler(NetworkHelper.NetworkHelperError error);
    void noDataHandler(NetworkHelper.NetworkHelperError error);
}
