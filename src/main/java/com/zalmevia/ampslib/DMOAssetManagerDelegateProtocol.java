/*
 * Tells a delegate whether loading the server's asset list finished or failed.
 */
package com.zalmevia.ampslib;

public interface DMOAssetManagerDelegateProtocol {
	void assetManagerServerListDidFinishLoading();

	void assetManagerServerListDidFailWithError(Throwable error);
}
