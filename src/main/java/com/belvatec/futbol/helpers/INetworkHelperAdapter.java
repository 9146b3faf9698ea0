package com.belvatec.futbol.helpers;

/**
 * Converts response text into an object; MatchDescriptionAdapter returns a Game.
 */
public interface INetworkHelperAdapter {
    Object convertFromString(String data);
}
